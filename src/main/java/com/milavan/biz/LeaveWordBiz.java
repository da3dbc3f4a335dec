/*
 * Manages private messages. Lists are read from LeaveWordDao and fetched from the server only when
 * the user has none stored. Marking a message read updates the local row and then the server.
 * Sending posts straight to the server, and deletion clears local data only.
 */
package com.milavan.biz;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.milavan.dao.LeaveWordDao;
import com.milavan.entity.LeaveWord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveWordBiz {
	Context context;

	public LeaveWordBiz(Context context) {
		this.context = context;
	}

	/**
	 * 获取用户私信列表
	 * 
	 * @param userID
	 * @return List<LeaveWord>该用户的留言列表
	 */
	public List<LeaveWord> getUserLwList(String userID) throws Exception {
		List<LeaveWord> alist = new ArrayList<LeaveWord>();
		// An empty or null userID returns the empty list without touching the database.
		if (!"".equals(userID) && userID != null) {
			LeaveWordDao dao = new LeaveWordDao(context);
			alist = dao.getLwList(userID);
			if (alist.size() <= 0) {// 整个本地库尚未存有该用户的私信记录，那么需要去服务器获取
				String json = HttpUtil.request(context, "http://wap.tales-hub.example/admin/MutualServlet1_4",
						"dotype=lw_list&userID=" + userID);
				// Each item is stored, and then the list is re-read from the DAO so the result
				// matches what local queries return.
				if (json != null) {
					JSONArray array = new JSONArray(json);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						LeaveWord lw = new LeaveWord();
						lw.setLeaveId(item.getInt("leaveId"));
						lw.setWord(item.getString("word"));
						lw.setAdate(item.getString("adate"));
						lw.setReply(item.getString("reply"));
						lw.setIsread(item.getInt("isread"));
						lw.setUserid(item.getString("userid"));
						dao.addLeaveWord(lw);
					}
					alist = dao.getLwList(userID);
				}
			}
		}
		return alist;
	}
	
	public void setReaded(int leaveId) throws Exception{
		LeaveWordDao dao=new LeaveWordDao(context);
		// The local row is changed first, so it stays marked read even if the request afterwards
		// throws.
		dao.setReaded(leaveId);
		HttpUtil.request(context,"http://wap.tales-hub.example/admin/MutualServlet1_4", "dotype=lw_setread&leaveId="+leaveId);
	}
	
	/**
	 * 根据留言id获取留言记录的内容
	 * @param leaveId
	 */
	public LeaveWord getLwInfo(int leaveId){
		LeaveWordDao dao=new LeaveWordDao(context);
		return dao.getLwInfo(leaveId);
	}
	
	/**
	 * 发送留言
	 * @return 0：成功	-1；留言内容为空
	 */
	public int sendLeaveword(String mobile,String content) throws Exception{
		if(!"".equals(content) && content != null){
			// Returns 0 once the request is issued; the reply is not checked.
			HttpUtil.request(context,"http://wap.tales-hub.example/admin/MutualServlet1_4", "dotype=leaveword&mobile="+mobile+"&content="+URLEncoder.encode(content));
			return 0;
		}else{
			return -1;
		}
	}

	
	/**
	 * 删除所有留言数据
	 */
	public void delLeaveWord(){
		LeaveWordDao dao=new LeaveWordDao(context);
		// No server request is made here.
		dao.delLeaveWord();
	}
}
