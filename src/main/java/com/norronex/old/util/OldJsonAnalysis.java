/*
 * Turns a JSON array of periodical entries into a map whose single key "oldstr" holds a list of
 * maps, each with the entry's "kqno" and "isbuy" values as strings. A parse error or an entry
 * missing either key is caught. The entries read before the error are kept, and the map always
 * contains "oldstr", possibly with an empty list.
 */
package com.norronex.old.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取期刊主页面json数据工具类
 */
public class OldJsonAnalysis {
	
	/**
	 * 解析历史期刊
	 */
	public static Map<String, Object> oldMenu(String json) {
		Map<String, Object> allmap = new HashMap<String, Object>();// 总map
		List<Map<String, Object>> oldstrlist = new ArrayList<Map<String, Object>>();
		try {
			JSONArray oldstrarr = new JSONArray(json);
			for (int j = 0; j < oldstrarr.length(); j++) { // 循环期刊
				// 每个期刊存放期号和购买状态
				JSONObject columartobj = oldstrarr.getJSONObject(j);
				Map<String, Object> oldstrmap = new HashMap<String, Object>();
				// get throws JSONException when the key is absent, which ends the loop and drops
				// this and all later entries.
				oldstrmap.put("kqno", columartobj.get("kqno").toString());
				oldstrmap.put("isbuy", columartobj.get("isbuy").toString());
				oldstrlist.add(oldstrmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		allmap.put("oldstr", oldstrlist);
		return allmap;
	}
}
