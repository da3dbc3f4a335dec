/*
 * Turns server reply strings into maps, lists, return codes and Item objects. Most methods drop
 * the reply's first and last character and read what remains as one JSON object; buyinfo instead
 * reads the whole reply as a JSON array. Each method catches exceptions itself and returns
 * whatever was filled in before the failure. Callers therefore see partial or empty results rather
 * than most exceptions.
 */
package com.norronex.menu.util;

import com.comm.function.Util;
import com.norronex.article.entity.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuJsonAnalysis {

	/**
	 * 解析目录信息的方法
	 *
	 * @param str
	 *          要解析的字符串
	 * @return 解析好的数据集合 （map ：kqno (期刊的id) , dirshareurl (分享时需要链接地址) , catalog (存储栏目的集合)）
	 */
	public static Map<String, Object> menu(String str) {
		Map<String, Object> allmap = new HashMap<String, Object>();
		// Null or empty input returns null. Any other input returns a map that always holds
		// catalog, even when parsing fails.
		if (str != null && !"".equals(str)) {
			List<Map<String, Object>> cataloglist = new ArrayList<Map<String, Object>>();
			try {
				// Cuts one character from each end, so a reply such as [{...}] becomes the {...}
				// object it wraps. A reply shorter than two characters throws here, and the result
				// is an empty catalog.
				str = str.substring(1, str.length() - 1);
				JSONObject allobj = new JSONObject(str);
				// kqno is stored as the raw JSON value, while every other field is converted with
				// toString.
				allmap.put("kqno", allobj.get("kqno"));
				allmap.put("dirshareurl", allobj.get("dirshareurl").toString());
				JSONArray catalogarr = allobj.getJSONArray("catalog");
				if (catalogarr != null && catalogarr.length() != 0) {
					// For catalog [{columname:"News",columart:[{cid:"7",...}]}], the result's
					// catalog is one map with columname News. Its columart list holds one map of
					// eight string fields: cid, ml_title, ml_intro, ml_pic, viewcount, good, bad
					// and discount.
					for (int i = 0; i < catalogarr.length(); i++) {// cataloglist
						List<Map<String, Object>> columartlist = new ArrayList<Map<String, Object>>();// 栏目下所有文章的集合
						JSONObject catalogobj = catalogarr.getJSONObject(i);
						Map<String, Object> catalogmap = new HashMap<String, Object>();
						catalogmap.put("columname", catalogobj.get("columname").toString());
						JSONArray columartarr = catalogobj.getJSONArray("columart");
						for (int j = 0; j < columartarr.length(); j++) { // columartlist
							JSONObject columartobj = columartarr.getJSONObject(j);
							Map<String, Object> columartmap = new HashMap<String, Object>();
							columartmap.put("cid", columartobj.get("cid").toString());
							columartmap.put("ml_title", columartobj.get("ml_title").toString());
							columartmap.put("ml_intro", columartobj.get("ml_intro").toString());
							columartmap.put("ml_pic", columartobj.get("ml_pic").toString());
							columartmap.put("viewcount", columartobj.get("viewcount").toString());
							columartmap.put("good", columartobj.get("good").toString());
							columartmap.put("bad", columartobj.get("bad").toString());
							columartmap.put("discount", columartobj.get("discount").toString());
							columartlist.add(columartmap);
						}
						// A catalog entry is added only after all its articles are read. A missing
						// field therefore drops that entry and every later one, while earlier
						// entries stay in the list.
						catalogmap.put("columart", columartlist);
						cataloglist.add(catalogmap);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is put after the try so the key exists even when parsing throws; in that case
			// kqno or dirshareurl may be missing.
			allmap.put("catalog", cataloglist);
		} else {
			allmap = null;
		}
		return allmap;
	}

	/**
	 * 购买期刊
	 *
	 * @param str
	 *          服务器返回的字符串
	 * @return 返回码
	 */
	public static String userBuyQiKan(String str) {
		String result = "";
		try {
			// A null reply throws inside the try and is caught, so the result is either the
			// backcode as text or an empty string. userBuyKqnos works the same way.
			str = str.substring(1, str.length() - 1);
			JSONObject allobj = new JSONObject(str);
			result = allobj.get("backcode").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 按月购买期刊详细信息
	 *
	 * @param str
	 *          服务器返回的字符串
	 * @return 含 "buyinfolist" 的集合
	 */
	public static Map<String, Object> buyinfo(String str) {
		Map<String, Object> allmap = new HashMap<String, Object>();
		List<Map<String, Object>> buyinfolist = new ArrayList<Map<String, Object>>();
		try {
			// The reply is read as an array of objects without stripping characters. Rows parsed
			// before a JSONException stay in the list. Only JSONException is caught here, so other
			// exceptions reach the caller.
			JSONArray buyinfoarr = new JSONArray(str);
			for (int j = 0; j < buyinfoarr.length(); j++) {
				JSONObject buyinfoobj = buyinfoarr.getJSONObject(j);
				Map<String, Object> oldstrmap = new HashMap<String, Object>();
				// For example, [{"day":30,"fee":5}] yields a buyinfolist with one map whose day is
				// "30" and fee is "5".
				oldstrmap.put("day", buyinfoobj.get("day").toString());
				oldstrmap.put("fee", buyinfoobj.get("fee").toString());
				buyinfolist.add(oldstrmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		allmap.put("buyinfolist", buyinfolist);
		return allmap;
	}

	/**
	 * 解析按天购买阅读的返回结果
	 *
	 * @param str
	 *          服务器返回的字符串
	 * @return 返回码
	 */
	public static String userBuyKqnos(String str) {
		String result = "";
		try {
			str = str.substring(1, str.length() - 1);
			JSONObject allobj = new JSONObject(str);
			// Only backcode is read; any other fields in the reply are ignored.
			result = allobj.get("backcode").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 文章详细信息
	 *
	 * @param str
	 *          服务器返回的字符串
	 * @return 解析好的文章
	 */
	public static Item itemInfo(String str) {
		// A new Item is always returned, never null. The setters run in order, so when a key is
		// missing, the fields before it are set and the rest keep the Item's defaults.
		Item item = new Item();
		try {
			str = str.substring(1, str.length() - 1);
			Util.log("itemInfo str : ", str);
			JSONObject iteminfoobj = new JSONObject(str);
			item.setBackcode(iteminfoobj.get("backcode").toString());
			item.setReadurl(iteminfoobj.get("readurl").toString());
			item.setCshareurl(iteminfoobj.get("cshareurl").toString());
			item.setGood(iteminfoobj.get("good").toString());
			item.setBad(iteminfoobj.get("bad").toString());
			item.setBtitle(iteminfoobj.get("btitle").toString());
			item.setAuthor(iteminfoobj.get("author").toString());
			item.setContent(iteminfoobj.get("content").toString());
			item.setPicurl(iteminfoobj.get("picurl").toString());
			item.setPicurlsl(iteminfoobj.get("picurlsl").toString());
			item.setAdate(iteminfoobj.get("adate").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * 解析剩余阅读天数
	 *
	 * @param str
	 *          服务器返回的字符串
	 * @return 剩余天数
	 */
	public static String readdays(String str) {
		String result = "";
		try {
			str = str.substring(1, str.length() - 1);
			JSONObject allobj = new JSONObject(str);
			// The days value comes back as text, or as an empty string if stripping or parsing
			// fails; the result is logged either way.
			result = allobj.getString("days").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log("readdays result : ", result);
		return result;
	}

}
