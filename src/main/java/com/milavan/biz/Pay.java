/*
 * Sends payment orders and carrier billing confirmations to one servlet as form parameters. Each
 * public method fixes a channel or kind and hands off to addOrder or mmResult, which build the
 * parameter string with every user value URL-encoded. request sends it through HttpUtil and
 * returns the "code" of the first object in the JSON array reply. Network and JSON failures
 * propagate as exceptions.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * 支付订单：提交订单、确认MM计费结果。各方法返回服务器的code，0为成功
 */
public class Pay {
	private static final String URL = "http://wap.tales.example/admin/MutualServlet1_4";
	Context context;

	public Pay(Context context) {
		this.context = context;
	}

	/**
	 * 支付宝订单
	 */
	public int addOrderInfo(String userID, String orderNo, String RMB, String money, String days,
			String subject, String body, String soft) throws Exception {
		// Only the sina channel uses payType; the others send it empty.
		return addOrder("alipay", userID, orderNo, RMB, money, days, subject, body, soft, "");
	}

	/**
	 * 盛付通订单
	 */
	public int addOrderInfo_shengpay(String userID, String orderNo, String RMB, String money, String days,
			String subject, String body, String soft) throws Exception {
		return addOrder("shengpay", userID, orderNo, RMB, money, days, subject, body, soft, "");
	}

	/**
	 * 新浪支付订单
	 * @param payType "30"/"10"
	 */
	public int addSinaOrderInfo(String userID, String orderNo, String RMB, String money, String days,
			String subject, String body, String soft, String payType) throws Exception {
		return addOrder("sina", userID, orderNo, RMB, money, days, subject, body, soft, payType);
	}

	/**
	 * MM充值结果确认（注意money在RMB之前）
	 */
	public int processCZResult(String userID, String orderNo, String money, String RMB, String subject,
			String body) throws Exception {
		// Recharge confirmations always send days "0", while VIP confirmations send money empty;
		// both use the same parameter layout.
		return mmResult("cz", userID, orderNo, money, RMB, "0", subject, body);
	}

	/**
	 * MM开通VIP结果确认
	 */
	public int processVIPResult(String userID, String orderNo, String days, String RMB, String subject,
			String body) throws Exception {
		return mmResult("vip", userID, orderNo, "", RMB, days, subject, body);
	}

	private int addOrder(String channel, String userID, String orderNo, String RMB, String money, String days,
			String subject, String body, String soft, String payType) throws Exception {
		return request("dotype=addorder&channel=" + channel + "&userID=" + enc(userID) + "&orderNo=" + enc(orderNo)
				+ "&RMB=" + enc(RMB) + "&money=" + enc(money) + "&days=" + enc(days) + "&subject=" + enc(subject)
				+ "&body=" + enc(body) + "&soft=" + enc(soft) + "&payType=" + enc(payType));
	}

	private int mmResult(String kind, String userID, String orderNo, String money, String RMB, String days,
			String subject, String body) throws Exception {
		return request("dotype=mmresult&kind=" + kind + "&userID=" + enc(userID) + "&orderNo=" + enc(orderNo)
				+ "&money=" + enc(money) + "&RMB=" + enc(RMB) + "&days=" + enc(days) + "&subject=" + enc(subject)
				+ "&body=" + enc(body));
	}

	private int request(String param) throws Exception {
		// An empty reply array makes getJSONObject(0) throw JSONException, which reaches the
		// caller.
		return new JSONArray(HttpUtil.request(context, URL, param)).getJSONObject(0).getInt("code");
	}

	private static String enc(String value) throws Exception {
		// A null argument becomes an empty parameter instead of the text "null".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
