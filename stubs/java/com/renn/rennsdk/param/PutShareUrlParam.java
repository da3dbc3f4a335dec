/*
 * Stand-in for the RenRen SDK "share a link" request parameters (com.renn.rennsdk.param, outside
 * code, not available to this build).
 */
package com.renn.rennsdk.param;

/**
 * 人人网链接分享参数替身。
 */
public class PutShareUrlParam {

	private String comment;
	private String url;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
