/*
 * Stand-in for the CNZZ MobileProbe statistics SDK (outside code, not available to this build).
 * Only the members the app calls; every call does nothing.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

/**
 * 统计SDK替身：所有方法为空操作。
 */
public class MobileProbe {

	private MobileProbe() {
	}

	/** 页面恢复（空操作） */
	public static void onResume(Context context) {
	}

	/** 页面暂停（空操作） */
	public static void onPause(Context context) {
	}

	/** 程序退出（空操作） */
	public static void onExit(Context context) {
	}
}
