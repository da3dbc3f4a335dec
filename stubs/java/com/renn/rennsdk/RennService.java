/*
 * Stand-in for the RenRen SDK request service (com.renn.rennsdk, outside code, not available to
 * this build). A share is recorded, not sent: tests read the record with shared().
 */
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutShareUrlParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 人人网服务替身：分享只记录在 shared() 中，并在调用线程上回调 onSuccess。
 */
public class RennService {

	/** 已分享的 {comment, url} */
	private static final List<String[]> SHARED = new ArrayList<String[]>();

	RennService() {
	}

	/**
	 * 记录一次链接分享，然后在调用线程上回调 onSuccess。
	 * 参数为空时抛出 RennException。
	 */
	public void sendAsynRequest(PutShareUrlParam param, RennExecutor.CallBack callBack) throws RennException {
		if (param == null) {
			throw new RennException("param is null");
		}
		synchronized (SHARED) {
			SHARED.add(new String[] { param.getComment(), param.getUrl() });
		}
		if (callBack != null) {
			callBack.onSuccess(new RennResponse());
		}
	}

	/** 测试用：已分享的 {comment, url} 列表（副本） */
	public static List<String[]> shared() {
		synchronized (SHARED) {
			return new ArrayList<String[]>(SHARED);
		}
	}
}
