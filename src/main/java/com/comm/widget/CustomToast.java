/*
 * Builds a Toast whose view is a single centred TextView with white 16sp text on a translucent
 * dark background. The caller still calls show().
 */
package com.comm.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 统一样式的提示：深色底白字的一行文字。
 */
public class CustomToast extends Toast {

	public CustomToast(Context context, String msg) {
		super(context);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(0xCC333333);
		text.setPadding(20, 12, 20, 12);
		setView(text);
	}
}
