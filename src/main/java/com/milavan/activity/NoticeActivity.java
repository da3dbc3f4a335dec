/*
 * Shows today's date as separate year, month and day labels, with a back image that closes the
 * screen. Analytics hooks run on resume, pause, start and stop.
 */
package com.milavan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

public class NoticeActivity extends Activity {

	private TextView notice_month;

	private TextView notice_year;

	private TextView notice_day;

	private ImageView notice_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.activity_notice);

		notice_month = (TextView) findViewById(R.id.notice_month);
		notice_year = (TextView) findViewById(R.id.notice_year);
		notice_day = (TextView) findViewById(R.id.notice_day);
		notice_back = (ImageView) findViewById(R.id.notice_back);

		// A yyyy-MM-dd string splits on "-" into three parts. The month keeps its two digits, so
		// "03" is shown as "03月".
		String date = Util.getDate("yyyy-MM-dd");
		String[] arrs = date.split("-");
		notice_year.setText(arrs[0]);
		notice_month.setText(arrs[1] + "月");
		notice_day.setText(arrs[2]);

		notice_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the probe records each visible period.
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
