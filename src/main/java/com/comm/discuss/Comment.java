/*
 * Wraps the comment-related server calls for one content item: posting a comment, the PAIZHUAN and
 * TUIJIAN actions, fetching the comment list with GETCOMMENTLIST or COMMENTLISTMORE, and
 * supporting a comment. Each method builds a form body whose key field names the action and posts
 * it through HttpUtil.request to the same endpoint with the stored Context. It then either returns
 * the raw response text or parses it as a JSON array into DiscussObj records. Network and parsing
 * exceptions reach the caller unchanged.
 */
package com.comm.discuss;

import android.content.Context;

import com.comm.file.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {

	/**
	 * Passed to HttpUtil.request on every call, which uses it for preference and version lookups.
	 */
	private Context context = null;

	public Comment(Context context) {
		this.context = context;
	}

	public String commenVisit(String cid, String content, String userId)
			throws Exception {
		String str = "";
		// Only the comment text is URL-encoded, with the platform default charset; cid and userId
		// are appended as given, and HttpUtil.httpPost writes the body with writeBytes, which
		// keeps only the low byte of each char.
		String data = "key=COMMENT&cid=" + cid + "&discontent=" + URLEncoder.encode(content)
				+ "&userID=" + userId;
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			str = HttpUtil.request(context, url, data);
		} catch (Exception e) {
			throw e;
		}
		return str;
	}

	public String paizhuan(String cid) throws Exception {
		String str = "";
		String data = "key=PAIZHUAN&cid=" + cid;
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			str = HttpUtil.request(context, url, data);
		} catch (Exception e) {
			throw e;
		}
		return str;
	}

	public String tuijian(String cid) throws Exception {
		String str = "";
		String data = "key=TUIJIAN&cid=" + cid;
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			str = HttpUtil.request(context,url, data);
		} catch (Exception e) {
			throw e;
		}
		return str;
	}
	
	public List<DiscussObj> getDisscussList(int cid) throws Exception{
		String data = "key=GETCOMMENTLIST&cid=" + cid;
		List<DiscussObj> disList = new ArrayList<DiscussObj>();
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			String result = HttpUtil.request(context, url, data);
			// A null result fails the equals test and is caught by the second check; either way
			// the caller gets an empty list rather than an exception.
			if("".equals(result) || result == null){
				return disList;
			}
			JSONArray jsonarray = new JSONArray(result); 
			for(int i=0; i<jsonarray.length(); i++) {
				JSONObject obj_i = jsonarray.getJSONObject(i);
				DiscussObj dis = new DiscussObj();
				// getInt and getString throw if a key is missing or has the wrong type, so one
				// malformed element aborts the whole list.
				dis.setId(obj_i.getInt("id"));
				dis.setAdate(obj_i.getString("adate"));
				dis.setCid(obj_i.getInt("cid"));
				dis.setDiscontent(obj_i.getString("discontent"));
				dis.setUserID(obj_i.getString("userID"));
				dis.setNickName(obj_i.getString("nickName"));
				dis.setSupport(obj_i.getInt("support"));
				disList.add(dis);
			}
		} catch (Exception e) {
			throw e;
		}
		return disList;
	}
	
	/**
	 * Same request shape and parsing as getDisscussList; only the key value differs.
	 */
	public List<DiscussObj> getDisscussListMore(int cid) throws Exception{
		String data = "key=COMMENTLISTMORE&cid=" + cid;
		List<DiscussObj> disList = new ArrayList<DiscussObj>();
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			String result = HttpUtil.request(context, url, data);
			if("".equals(result) || result == null){
				return disList;
			}
			JSONArray jsonarray = new JSONArray(result); 
			for(int i=0; i<jsonarray.length(); i++) {
				JSONObject obj_i = jsonarray.getJSONObject(i);
				DiscussObj dis = new DiscussObj();
				dis.setId(obj_i.getInt("id"));
				dis.setAdate(obj_i.getString("adate"));
				dis.setCid(obj_i.getInt("cid"));
				dis.setDiscontent(obj_i.getString("discontent"));
				dis.setUserID(obj_i.getString("userID"));
				dis.setNickName(obj_i.getString("nickName"));
				dis.setSupport(obj_i.getInt("support"));
				disList.add(dis);
			}
		} catch (Exception e) {
			throw e;
		}
		return disList;
	}
	
	public void doSupport(int did) throws Exception{
		String data = "key=COMMENTSUPPORT&did=" + did;
		try {
			String url = "http://wap.zine-site.example/admin/Zine";
			// The server reply is read fully by HttpUtil.request and then discarded.
			HttpUtil.request(context,url, data);
		} catch (Exception e) {
			throw e;
		}
	}
}
