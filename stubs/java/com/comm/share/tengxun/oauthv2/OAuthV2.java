/*
 * Stand-in for the Tencent Weibo OAuth 2 token holder (outside code; it lives in the app's package
 * name but stands for the outside share service, not available to this build). Nothing in the app
 * reads its fields, so it is empty.
 */
package com.comm.share.tengxun.oauthv2;

import java.io.Serializable;

/**
 * 腾讯微博授权信息替身（空）。
 */
public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;
}
