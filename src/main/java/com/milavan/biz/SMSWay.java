/*
 * Asks the servlet which SMS payment channel serves a carrier and region for recharge or VIP, and
 * turns the first entry of the JSON array reply into an SMSWayVO.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.milavan.entity.SMSWayVO;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短信支付通道查询
 */
public class SMSWay {
	Context context;

	public SMSWay(Context context) {
		this.context = context;
	}

	/**
	 * 充值通道
	 * @param yys 运营商序号 "0".."2"
	 * @param area 省份序号 "0".."30"
	 * @return 该地区未开通时为null
	 */
	public SMSWayVO getCzSmsWay(String yys, String area) throws Exception {
		return getSmsWay("cz", yys, area);
	}

	/**
	 * 包月(VIP)通道
	 * @return 该地区未开通时为null
	 */
	public SMSWayVO getVipSmsWay(String yys, String area) throws Exception {
		return getSmsWay("vip", yys, area);
	}

	private SMSWayVO getSmsWay(String kind, String yys, String area) throws Exception {
		// yys and area are encoded directly, so a null argument throws before any request is sent.
		String json = HttpUtil.request(context, "http://wap.tales.example/admin/MutualServlet1_4",
				"dotype=smsway&kind=" + kind + "&yys=" + URLEncoder.encode(yys, "UTF-8") + "&area="
						+ URLEncoder.encode(area, "UTF-8"));
		JSONArray array = new JSONArray(json);
		// An empty array means no channel for that region, which callers see as null.
		if (array.length() == 0) {
			return null;
		}
		JSONObject item = array.getJSONObject(0);
		SMSWayVO vo = new SMSWayVO();
		vo.setRMB(item.getString("RMB"));
		vo.setReceivePhone(item.getString("receivePhone"));
		vo.setContent(item.getString("content"));
		vo.setKfPhone(item.getString("kfPhone"));
		// Only remark may be missing and falls back to ""; a missing RMB, receivePhone, content or
		// kfPhone makes getString throw.
		vo.setRemark(item.optString("remark", ""));
		return vo;
	}
}
