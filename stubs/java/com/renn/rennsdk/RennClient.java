/*
 * Stand-in for the RenRen SDK client (com.renn.rennsdk, outside code, not available to this build).
 * Only the members the app calls. Its service records shares instead of sending them.
 */
package com.renn.rennsdk;

import android.content.Context;

/**
 * 人人网客户端替身。
 */
public class RennClient {

	private static RennClient instance;

	private final RennService rennService = new RennService();

	private RennClient() {
	}

	/** 返回唯一实例 */
	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	/** 返回发送请求的服务 */
	public RennService getRennService() {
		return rennService;
	}
}
