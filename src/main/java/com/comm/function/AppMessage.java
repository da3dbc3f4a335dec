/*
 * Fetches the app's SMS and contact settings from the server, caches them in a preferences file,
 * and reads them back with fixed fallbacks. doAppMessageFromHttp requests a JSON array, takes its
 * first object and passes its four fields to saveAppMessage, which writes them under the
 * FILE_APPMSG keys that the getters later read. zineIsOpen and getActiveUrl query a second
 * endpoint and return the parsed fields directly, without caching them.
 */
package com.comm.function;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppMessage {
	
	/**
	 * Preferences file name shared by saveAppMessage and every getter; the KEY_ constants are also
	 * the JSON field names read from the server response.
	 */
	public static final String FILE_APPMSG = "appmessage";
	
	public static final String KEY_SMS_CONTENT = "smscontent";
	public static final String KEY_SMS_MOBILE = "smsmobile";
	public static final String KEY_KF_EMAIL = "kfemail";
	public static final String KEY_KF_QQ = "kfqq";
	
	private void saveAppMessage(Context context, String smscontent, String smsmobile, String kfemail, String kfqq) {
		SharedTools.save(context, FILE_APPMSG, KEY_SMS_CONTENT, smscontent);
		SharedTools.save(context, FILE_APPMSG, KEY_SMS_MOBILE, smsmobile);
		SharedTools.save(context, FILE_APPMSG, KEY_KF_EMAIL, kfemail);
		SharedTools.save(context, FILE_APPMSG, KEY_KF_QQ, kfqq);
	}
	
	public String getSmsContent(Context context) {
		String str = SharedTools.getString(context, FILE_APPMSG, KEY_SMS_CONTENT);
		// A missing or empty cached value is replaced by a fixed default, so this getter returns a
		// non-empty string even before the first successful fetch.
		if("".equals(str) || str == null) {
			str = "88";
		}
		return str;
	}
	
	public String getSmsMobile(Context context) {
		String str = SharedTools.getString(context, FILE_APPMSG, KEY_SMS_MOBILE);
		if("".equals(str) || str == null) {
			str = "123";
		}
		return str;
	}
	
	public String getKfEmail(Context context) {
		String str = SharedTools.getString(context, FILE_APPMSG, KEY_KF_EMAIL);
		if("".equals(str) || str == null) {
			str = "support@bookapp.example";
		}
		return str;
	}
	
	public String getKfqq(Context context) {
		String str = SharedTools.getString(context, FILE_APPMSG, KEY_KF_QQ);
		if("".equals(str) || str == null) {
			str = "100000000";
		}
		return str;
	}
	
	public void doAppMessageFromHttp(Context context) throws Exception {
		//请求的URL地址
		String url = "http://wap.bookapp.example/admin/AppMessage";
		//请求参数
		String params = "dotype=getappmessage";
		//向服务器发送请求，并获取返回的JSON字符串
		String jString = HttpUtil.request(context, url, params);
		// An empty or null response leaves the cache untouched; a body that is not an array, or
		// lacks any of the four fields, throws JSONException to the caller.
		if(!"".equals(jString) && jString != null) {
			JSONArray jArray = new JSONArray(jString);
			JSONObject jObject = jArray.getJSONObject(0);
			saveAppMessage(context,jObject.getString(AppMessage.KEY_SMS_CONTENT),
				jObject.getString(AppMessage.KEY_SMS_MOBILE),
				jObject.getString(AppMessage.KEY_KF_EMAIL),
				jObject.getString(AppMessage.KEY_KF_QQ));
		}
	}
	
	public String[] zineIsOpen(Context context)throws Exception {
		String url = "http://wap.bookapp.example/admin/MutualServlet1_4";
		String params = "dotype=zineisopen";
		//向服务器发送请求，并获取返回的JSON字符串
		String jString = HttpUtil.request(context, url, params);
		// Both slots stay null when the response is empty, so callers must check result[0] before
		// using it.
		String result[] = new String[2];
		if(!"".equals(jString) && jString != null) {
			JSONArray jArray = new JSONArray(jString);
			JSONObject jObject = jArray.getJSONObject(0);
			result[0] = jObject.getString("isopen");
			result[1] = jObject.getString("remark");
		}
		return result;
	}
	
	public String getActiveUrl(Context context)throws Exception {
		String url = "http://wap.bookapp.example/admin/MutualServlet1_4";
		String params = "dotype=getactive";
		//向服务器发送请求，并获取返回的JSON字符串
		String jString = HttpUtil.request(context, url, params);
		String result = "";
		if(!"".equals(jString) && jString != null) {
			// Unlike the other two requests, this response is parsed as a single object, not an
			// array; an empty response returns "".
			JSONObject jObject = new JSONObject(jString);
			result = jObject.getString("url");
		}
		return result;
	}
}
