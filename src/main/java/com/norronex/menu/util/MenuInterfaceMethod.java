/*
 * Wraps the server requests for the catalog, day-based reading purchases, single-issue purchases,
 * the day-price configuration, remaining reading days and article details. Every request is posted
 * to one server address through HttpUtil.request as a form string that begins with key=. Replies
 * go to the static parsers in MenuJsonAnalysis, except in readResidue and showItem, which return
 * the raw reply. Only gainMenu reports failure, through the static EbookTodayActivity.errorkey;
 * the other methods swallow exceptions and return an empty string or null.
 */
package com.norronex.menu.util;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.norronex.menu.activity.EbookTodayActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class MenuInterfaceMethod {
	/**
	 * 封装获取期刊、书、目录的方法
	 *
	 **/

	private Context context;

	/**
	 * The context is used for the network check and for every HttpUtil request. showItem also
	 * casts its application context to SysApplication to read the login state, so that cast must
	 * hold there.
	 */
	public MenuInterfaceMethod(Context context) {
		this.context = context;
	}

	/**
	 * 获得目录方法
	 *
	 * @param kqno
	 *          书/期刊的id
	 * @return 封装好的目录数据 返回目录的map集合 ："catalog"（目录列表List<Map<String, Object>>） “kqno” （期刊或书的id）
	 *         “dirshareurl” （分享出去要用的url）
	 */
	public HashMap<String, Object> gainMenu(String kqno) {
		String getmulu = "";
		String reply = "";
		HashMap<String, Object> menu = null;
		try {
			// Without a network, errorkey becomes 2, no request is made and the method returns
			// null.
			if (Util.checkNetwork(context)) {
				if (kqno != null && !"".equals(kqno)) {
					getmulu = "key=GETDIR&"+"kqno=" + kqno;
					reply = HttpUtil.request(context, "http://wap.magazine.example/admin/Zine", getmulu);
				} else {
					// A null or empty kqno still requests the catalog, sending two quote
					// characters as the kqno value rather than leaving the parameter out.
					getmulu ="key=GETDIR&kqno=\"\"";
					reply = HttpUtil.request(context, "http://wap.magazine.example/admin/Zine", getmulu);
				}
				Util.log("获得目录信息 请求地址 ：", getmulu);
				// errorkey is reset to 0 before parsing, and MenuJsonAnalysis.menu catches its own
				// exceptions. An empty reply therefore returns null with errorkey still 0, and a
				// malformed reply returns a map holding whatever was parsed.
				EbookTodayActivity.errorkey = 0;
				menu = (HashMap<String, Object>) MenuJsonAnalysis.menu(reply);
			} else {
				EbookTodayActivity.errorkey = 2;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			EbookTodayActivity.errorkey = 3;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			EbookTodayActivity.errorkey = 1;
		} catch (ConnectException e) {
			e.printStackTrace();
			EbookTodayActivity.errorkey = 1;
		} catch (IOException e) {
			e.printStackTrace();
			EbookTodayActivity.errorkey = 2;
		} catch (Exception e) {
			EbookTodayActivity.errorkey = 3;
			e.printStackTrace();
		}
		return menu;
	}

	/**
	 * 按天购买阅读
	 *
	 * @return 返回码，失败时为空字符串
	 */
	public String buykqnos(String days, String userid, String userkey) {
		String buykqnos = "";
		String requestUrl = "";
		String str = "";
		try {
			// The query is built by plain concatenation in the order key, userID, userKey, days.
			// The parsed backcode is returned, and any failure, including one inside the request,
			// yields an empty string.
			buykqnos = "key=BUYDAYS" + "&userID=" + userid + "&userKey=" + userkey + "&days=" + days;
			requestUrl = "http://wap.magazine.example/admin/Zine";
			Util.log("buykqnos 请求地址 : ", requestUrl);
			str = HttpUtil.request(context, requestUrl, buykqnos);
			Util.log("buykqnos str : ", str);
			str = MenuJsonAnalysis.userBuyKqnos(str);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	/**
	 * 购买期刊
	 *
	 * @return 返回码，失败时为空字符串
	 */
	public String buyqikan(String kqno, String userid) {
		String qidm = "";
		String requestUrl = "";
		String str = "";
		try {
			// Same flow as buykqnos but without the user key: the reply's backcode, or an empty
			// string on failure.
			qidm = "key=BUYKQBYMONEY&" + "userID=" + userid + "&kqno=" + kqno;
			requestUrl = "http://wap.magazine.example/admin/Zine";
			str = HttpUtil.request(context, requestUrl, qidm);
			Util.log("buy str : ", str);
			str = MenuJsonAnalysis.userBuyQiKan(str);
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
	}

	/**
	 * 按月购买期刊详细信息
	 */
	public Map<String, Object> buyinfo() {
		String buyinfo = "";
		String requestUrl = "";
		String str = "";
		Map<String, Object> map = null;
		try {
			buyinfo = "key=GETDAYSCONFIG";
			requestUrl = "http://wap.magazine.example/admin/Zine";
			str = HttpUtil.request(context, requestUrl, buyinfo);
			Util.log("buyinfo str : ", str);
			// map stays null only when the request itself throws. Otherwise
			// MenuJsonAnalysis.buyinfo returns a map holding a buyinfolist, possibly empty, unless
			// an exception other than JSONException escapes it.
			map = MenuJsonAnalysis.buyinfo(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取剩余阅读天数
	 */
	public String readResidue(String userkey, String userid) {
		String url = "";
		String params = "";
		String days = "";
		try {
			params = "key=USERREADDAYS" + "&userKey=" + userkey + "&userID=" + userid;
			url = "http://wap.magazine.example/admin/Zine";
			Util.log("获取剩余阅读天数请求 ： ", url);
			// The logged form leaves out userKey, but the request still sends it.
			Util.log("?", "key=USERREADDAYS" + "&userID=" + userid);
			// The reply is returned unparsed, and days stays empty if the request throws.
			days = HttpUtil.request(context, url, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * Returns the raw article-detail reply, or an empty string if the request throws.
	 */
	public String showItem(String cid, String useid, String kqno, String userkey) {
		String requestUrl = "";
		String param = "";
		String item = "";
		try {
			// LOGINON sends the given user id. LOGINJHON sends an empty userID with the user key.
			// Any other login state leaves param empty and still makes the request.
			if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
				param = "key=GETMASTERINFO&kqno=" + kqno + "&cid=" + cid + "&userID=" + useid + "&userKey=" + userkey;
			} else if ("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
				param = "key=GETMASTERINFO&kqno=" + kqno + "&cid=" + cid + "&userID=" + "&userKey=" + userkey;
			}
			requestUrl = "http://wap.magazine.example/admin/Zine";
			item = HttpUtil.request(context, requestUrl, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

}
