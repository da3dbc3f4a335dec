/*
 * Builds the request for a list of periodicals for one month and returns the raw server reply as a
 * string. The month is the given year and month, or the current month when no year is given. User
 * credentials are added according to the login state held by SysApplication. The request goes
 * through HttpUtil. On an I/O failure, a dialog is posted to the UI thread that closes the
 * activity once the user confirms, and an empty string is returned.
 */
package com.norronex.old.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.comm.file.HttpUtil;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.norronex.util.CustomDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OldInterfaceMethod {
	private Activity context;
	
	/** 用户名、密码、userKey工具类 */
	private User userutil;
	/** 用户Obj */
	private UserObj userobj;
	
	/**
	 * Reads the stored user once here, so gainOldList uses the userID and userKey as they were
	 * when this object was built.
	 */
	public OldInterfaceMethod(Activity context) {
		this.context = context;
		userutil = new User(context);
		userobj = userutil.getUserInfo();
	}
	
	/**
	 * 获取期刊列表
	 * @param year 期刊年份(为空表示最新期刊)
	 * @param month 期刊月份
	 * @return json字符串
	 */
	public String gainOldList(String year, String month) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String time = "", params = "", result = "";
		Util.log("year=" + year + ",month=" + month);
		if (year == null || "".equals(year)) { // 获取最新一期期刊
			time = sdf.format(new Date());
		} else { // 获取历史期刊
			// Pads single-digit months to two digits to match the "yyyyMM" form used for the
			// current month. For example, year "2013" and month "5" give "201305", while month
			// "12" gives "201312".
			if (Util.toInt(month) < 10) {
				time = year + "0" + month;
			} else {
				time = year + month;
			}
		}
		// Only the two listed states add parameters. In any other state params stays empty and the
		// request is sent without key, date or user fields. The activated state sends an empty
		// userID value.
		if ("LOGINON".equals(((SysApplication) context
				.getApplicationContext()).getLoginState())) {
			// 已登陆
			params = "key=GETHISTORYKQ&date=" + time + "&userID="
					+ userobj.userID + "&userKey=" + userobj.userKey;
		} else if ("LOGINJHON".equals(((SysApplication) context
				.getApplicationContext()).getLoginState())) {
			// 激活
			params = "key=GETHISTORYKQ&date=" + time + "&userID="
					+ "&userKey=" + userobj.userKey;
		}
		try {
			Util.log("历史期刊请求 ：http://wap.zine-service.example/admin/Zine?" + params);
			// result keeps its initial empty string if any exception is thrown, so callers see ""
			// rather than null on failure.
			result = HttpUtil.request(context, "http://wap.zine-service.example/admin/Zine", params); // 请求网络数据
		} catch (IOException e) {
			e.printStackTrace();
			// 提示网络异常，确认后关闭页面（在UI线程显示）
			context.runOnUiThread(new Runnable() {
				public void run() {
			new CustomDialog.Builder(context)
					.setTitle("信息提示")
					.setMessage("网络连接异常，请检查网络正确连接后重新进入！")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.finish();
								}
							}).create().show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
