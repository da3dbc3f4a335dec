/*
 * Stand-in for the Tencent Weibo API client (outside code; it lives in the app's package name but
 * stands for the outside share service, not available to this build). A post is recorded, not
 * sent: tests read the record with shared(). addPic stands for a post over the network, which would
 * hold up the UI thread, so a call on the main thread is refused (as Android's StrictMode does for apps
 * targeting 3.0 and later).
 */
package com.comm.share.tengxun.api;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.comm.share.tengxun.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯微博接口替身：addPic 只记录 {content, picPath}。
 */
public class TAPI {

	/** 已分享的 {content, picPath} */
	private static final List<String[]> SHARED = new ArrayList<String[]>();

	/** apiVersion 为接口版本（如 "2.a"），替身不使用 */
	public TAPI(String apiVersion) {
	}

	/**
	 * 记录一条带图微博，返回简短的成功 JSON；在主线程上调用时如联网请求一样被拒。
	 */
	public String addPic(OAuthV2 oAuth, String format, String content, String clientIp, String picPath)
			throws Exception {
		if (Looper.getMainLooper().isCurrentThread()) {
			throw new NetworkOnMainThreadException();
		}
		synchronized (SHARED) {
			SHARED.add(new String[] { content, picPath });
		}
		// Always this fixed answer; oAuth, format and clientIp go unused, while the Tencent SDK
		// sends them and returns the server's reply.
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	/** 关闭连接（无连接，空操作） */
	public void shutdownConnection() {
	}

	/** 测试用：已分享的 {content, picPath} 列表（副本） */
	public static List<String[]> shared() {
		synchronized (SHARED) {
			return new ArrayList<String[]>(SHARED);
		}
	}
}
