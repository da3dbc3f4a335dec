/*
 * Stand-in for the RenRen SDK response (com.renn.rennsdk, outside code, not available to this
 * build). The app reads nothing from it.
 */
package com.renn.rennsdk;

/**
 * 人人网请求结果替身（无内容）。
 */
public class RennResponse {
}
