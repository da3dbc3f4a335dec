/*
 * Sends the current user's userID and userKey as a ZINE_GETREADPOWER request; every exception is
 * caught and only printed, so callers never see a failure.
 */
package com.norronex.util;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.user.User;
import com.comm.user.UserObj;

/**
 * zine 相关的服务接口
 *
 */
public class ZineService {
	
	/**
	 * 注册Zine读权限
	 */
	public void regReadZinePower(Context context){
		try {
			User user=new User(context);
			UserObj userObj=user.getUserInfo();
			String data="key=ZINE_GETREADPOWER&userID="+userObj.userID+"&userKey="+userObj.userKey;
			HttpUtil.request(context,"http://wap.readerapp.example/admin/Zine" , data);			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
