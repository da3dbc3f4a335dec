/*
 * Stand-in for the Sina Weibo share service (outside code; it lives in the app's package name but
 * stands for the outside share service, not available to this build). An upload is recorded, not
 * sent: tests read the record with shared().
 */
package com.comm.share.sina;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 新浪微博分享替身：upload 只记录 {text, localPicPath}。
 */
public class SinaWeiboShareUtil {

	private static SinaWeiboShareUtil instance;

	/** 已分享的 {text, localPicPath} */
	private static final List<String[]> SHARED = new ArrayList<String[]>();

	private SinaWeiboShareUtil() {
	}

	/** 返回唯一实例 */
	public static synchronized SinaWeiboShareUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SinaWeiboShareUtil();
		}
		return instance;
	}

	/**
	 * 记录一条带图微博。最后两个参数在每处调用都传 null，此处不使用。
	 */
	public void upload(String text, String localPicPath, String arg3, Object arg4) {
		synchronized (SHARED) {
			SHARED.add(new String[] { text, localPicPath });
		}
	}

	/** 测试用：已分享的 {text, localPicPath} 列表（副本） */
	public static List<String[]> shared() {
		synchronized (SHARED) {
			return new ArrayList<String[]>(SHARED);
		}
	}
}
