/*
 * Stand-in for Google Analytics v3 EasyTracker (outside code, not available to this build).
 * Only the members the app calls; start/stop do nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * 统计SDK替身：activityStart/activityStop 为空操作。
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	/** 返回唯一实例 */
	public static EasyTracker getInstance(Context context) {
		// Context ignored here; GA v3 reads analytics.xml settings through it.
		return INSTANCE;
	}

	/** 页面开始（空操作） */
	public void activityStart(Activity activity) {
	}

	/** 页面结束（空操作） */
	public void activityStop(Activity activity) {
	}
}
