/*
 * Stand-in for the RenRen SDK executor (com.renn.rennsdk, outside code, not available to this
 * build). Only the nested callback the app implements.
 */
package com.renn.rennsdk;

/**
 * 人人网请求执行器替身。
 */
public class RennExecutor {

	private RennExecutor() {
	}

	/** 请求结果回调 */
	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
