/*
 * Shows the More screen: a day/night toggle, a feedback link that opens CustomFoodback, and a code
 * image that is shrunk to fit short screens. The night choice lives in the static isNight flag, so
 * it outlasts this activity and is reapplied by checknight in every onCreate. night and day
 * recolor the same five views. Lifecycle callbacks report the screen to MobileProbe and
 * EasyTracker.
 */
package com.norronex.more.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.image.ImageUtil;
import com.norronex.util.CustomFoodback;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

public class EbookMoreActivity extends Activity {
	// 判断当前日光模式 true : 夜间模式 ； false:日常模式
	public static boolean isNight = false;
	private TextView moreFeedback;
	// 日夜间模式开关
	private ToggleButton moreToggle;
	// 二维码
	private ImageView moreCode;
	private TextView moreTitle;
	// 整体页面
	private LinearLayout moreRoot;
	// 扫码提示
	private TextView scanMsg;
	// 夜间模式
	private TextView nightMsg;
	/**
	 * This is kept as a field, but it is only read inside setCodeImage.
	 */
	private DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_ebook_more);
		moreFeedback = (TextView) findViewById(R.id.more_feedback);
		moreToggle = (ToggleButton) findViewById(R.id.more_toggle);
		moreCode = (ImageView) findViewById(R.id.more_code);
		moreTitle = (TextView) findViewById(R.id.more_title);
		moreRoot = (LinearLayout) findViewById(R.id.more_root);
		scanMsg = (TextView) findViewById(R.id.more_scan_msg);
		nightMsg = (TextView) findViewById(R.id.more_msg);
		// checknight runs before the toggle listener is attached, so its setChecked call does not
		// fire the listener; checknight applies the colors itself.
		checknight();
		setCodeImage();

		moreToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writing the static flag makes the choice persist for later instances of this
				// screen and for any other code that reads isNight.
				if (isChecked) {
					isNight = true;
					night();
				} else {
					isNight = false;
					day();
				}
			}
		});

		moreFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is built on each click.
				CustomFoodback cfb = new CustomFoodback(EbookMoreActivity.this);
				cfb.show();
			}
		});

	}

	/**
	 * 为二维码设置适应屏幕的图片
	 */
	private void setCodeImage() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		// Only screens whose height minus 275 is below 328 get a resized copy; taller screens keep
		// whatever image the layout sets. For example, a height of 480 gives 205, so the code
		// bitmap is scaled to 205 by 205 pixels.
		if (height - 275 < 328) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code);
			Bitmap pic = ImageUtil.getInstance().resizeImage(bitmap, height - 275, height - 275);
			moreCode.setImageBitmap(pic);
		}
	}

	/**
	 * 设置为夜间模式
	 */
	private void night() {
		moreRoot.setBackgroundColor(getResources().getColor(R.color.black));
		moreTitle.setTextColor(getResources().getColor(R.color.white));
		moreFeedback.setTextColor(getResources().getColor(R.color.white));
		scanMsg.setTextColor(getResources().getColor(R.color.white));
		nightMsg.setTextColor(getResources().getColor(R.color.white));

	}

	/**
	 * 设置为日光模式
	 */
	private void day() {
		moreRoot.setBackgroundColor(getResources().getColor(R.color.white));
		moreTitle.setTextColor(getResources().getColor(R.color.black));
		moreFeedback.setTextColor(getResources().getColor(R.color.black));
		scanMsg.setTextColor(getResources().getColor(R.color.black));
		nightMsg.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobileProbe onResume and onPause calls are paired so each visit to this screen is
		// reported.
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	/**
	 * 头部检查当前日光模式
	 */
	private void checknight() {
		if (isNight) {
			moreToggle.setChecked(true);
			night();
		} else {
			moreToggle.setChecked(false);
			day();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracker's activityStart and activityStop calls are paired with onStart and onStop so
		// the visible period is reported.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
