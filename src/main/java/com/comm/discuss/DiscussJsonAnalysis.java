/*
 * Reads the result code of a posted comment out of a reply that is a one-element JSON array.
 */
package com.comm.discuss;

import org.json.JSONObject;

/**
 * 评论接口返回值解析。
 */
public class DiscussJsonAnalysis {

	/**
	 * 发表评论（key=COMMENT）的返回码：服务器返回 [{"backcode":..}]。
	 * "0" 成功，"1" 无用户，"2" 无文章，"3" 内容为空；空串、null 或格式不对时返回 ""。
	 */
	public static String commentreturn(String str) {
		String result = "";
		try {
			// Strips the outer brackets, so [{"backcode":"0"}] becomes {"backcode":"0"}. Null or
			// too-short input throws and leaves the empty result.
			str = str.substring(1, str.length() - 1);
			JSONObject allobj = new JSONObject(str);
			result = allobj.get("backcode").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
