/*
 * Stand-in for the RenRen SDK checked exception (com.renn.rennsdk.exception, outside code, not
 * available to this build).
 */
package com.renn.rennsdk.exception;

/**
 * 人人网请求异常替身。
 */
public class RennException extends Exception {

	private static final long serialVersionUID = 1L;

	public RennException(String message) {
		super(message);
	}
}
