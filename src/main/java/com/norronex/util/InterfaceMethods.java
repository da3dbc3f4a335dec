/*
 * Sends feedback text with the stored userID (SharedTools, "user" store) as a key=LEAVE request;
 * any exception propagates to the caller, which reports it as a failure.
 */
package com.norronex.util;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;

import java.net.URLEncoder;

/**
 * 对外的接口
 */
public class InterfaceMethods {
    
	private Context context ;
	
	public InterfaceMethods(Context context){
		this.context = context ;
	}
	
	/**
	 * 意见反馈
	 * @param opinionContent
	 * @throws Exception 
	 */
	public void toOpinion(String opinionContent) throws Exception{
		String userID=SharedTools.getString(context,"user","userID");
		// Only the content is URL-encoded; userID is appended as stored.
		String data="key=LEAVE&userID="+userID+"&content="+URLEncoder.encode(opinionContent);
		HttpUtil.request(context, "http://wap.readerapp.example/admin/Zine", data);
	}
}
