/*
 * Builds showcount guide pages in onCreate, each inflated from one layout with its page number and
 * a rotating tip. A ViewPager pages through them, and its listener keeps the "n/total" counter
 * current. Only the last page shows the enter button. Whether entering opens the main screen
 * depends only on whether the VersionInfo extra is present, which init reads before any page is
 * built.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.UpdateInfo;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导/帮助页。int extra "showcount" 为页数（启动时 WelcomeActivity 传 2，设置中的帮助传 5）；
 * 最后一页有"进入"按钮。由 WelcomeActivity 启动时（带 "VersionInfo" 键，值可为 null）进入
 * MainActivity 并把 VersionInfo 传下去；由设置启动时只关闭本页。
 */
public class GuideActivity extends Activity {
	/** 各页的说明文字，第 i 页取 TEXTS[i % TEXTS.length] */
	private static final String[] TEXTS = {
			"首页左右滑动，点击栏目图标进入分类故事列表",
			"每日推荐和当月杂志，精彩故事天天更新",
			"阅读时可以顶、踩、收藏、评论和分享文章",
			"收藏的文章可以在收藏夹中随时查看",
			"在设置中可以调整字号、查看帮助和管理账号" };
	ViewPager viewPager;
	TextView txtpageshow;
	List<View> views;
	int showcount;
	/** true = 从启动页进入（需要打开主界面） */
	boolean fromWelcome;
	UpdateInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.guide);
		init();
		viewpagerUI();
	}

	public void init() {
		Intent intent = getIntent();
		// The default of 1 and the clamp below guarantee at least one page, so the last-page
		// button always exists.
		showcount = intent.getIntExtra("showcount", 1);
		if (showcount < 1) {
			showcount = 1;
		}
		// WelcomeActivity 总是放入 "VersionInfo"（可能为 null），SetActivity 不放
		fromWelcome = intent.hasExtra("VersionInfo");
		// This can be null even when fromWelcome is true; that null is passed on unchanged to
		// MainActivity.
		versionInfo = (UpdateInfo) intent.getSerializableExtra("VersionInfo");
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		txtpageshow = (TextView) findViewById(R.id.guide_pageshow);
		views = new ArrayList<View>();
		for (int i = 0; i < showcount; i++) {
			// Inflated with no parent; the pager attaches each page later in instantiateItem.
			View view = getLayoutInflater().inflate(R.layout.guide_page, null);
			((TextView) view.findViewById(R.id.guide_page_no)).setText(String.valueOf(i + 1));
			((TextView) view.findViewById(R.id.guide_page_text)).setText(TEXTS[i % TEXTS.length]);
			// Only the last page gets the button; for example, with showcount 2, page index 1
			// shows it.
			if (i == showcount - 1) {
				Button btnEnter = (Button) view.findViewById(R.id.guide_enter);
				btnEnter.setVisibility(View.VISIBLE);
				btnEnter.setOnClickListener(new EnterOnclickListener());
			}
			views.add(view);
		}
	}

	public void viewpagerUI() {
		viewPager.setAdapter(new GuideAdapter(views));
		viewPager.setOnPageChangeListener(new GuideChangeListener());
		// Starts at "1/n" because the listener updates the counter only when the page changes.
		txtpageshow.setText("1/" + showcount);
	}

	/**
	 * "进入"：从启动页来则打开主界面（带上版本信息），从设置来则直接关闭
	 */
	private final class EnterOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (fromWelcome) {
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				intent.putExtra("VersionInfo", versionInfo);
				startActivity(intent);
			}
			// finish runs in both cases, so the guide never stays on the back stack.
			finish();
		}
	}

	/**
	 * viewpager适配器
	 */
	private final class GuideAdapter extends PagerAdapter {
		private List<View> views = null;

		public GuideAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once and reused; they are only detached here, never recreated.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			// The view itself is the page key, which isViewFromObject compares by identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * viewpager滑动监听器，更新页码
	 */
	private final class GuideChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Positions are 0-based, so one is added; for example, position 2 of 5 shows "3/5".
			txtpageshow.setText((arg0 + 1) + "/" + showcount);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
