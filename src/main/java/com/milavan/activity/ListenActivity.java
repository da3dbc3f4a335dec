/*
 * Shows a paged list of stories and drives playback by sending broadcasts to MediaPlayerService.
 * onCreate finds the views, starts the service, registers MusicReciver, starts a one-second
 * polling thread and then loads the list on a worker thread. The worker posts a result code to the
 * main-thread handler, and code 0 builds up to three pages of ten items and binds them to the
 * ViewPager. Taps on items and buttons send play, pause, pre and next commands with curMediaId
 * through one shared Intent. The service's reply broadcasts reach MusicReciver, which updates the
 * track name and button icon and closes the loading dialog. curMediaId, curTime, isPlaying and
 * isRefreshProgress are shared by the UI thread, the receiver and the polling thread.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.MediaBiz;
import com.milavan.entity.ListenStory;
import com.milavan.service.MediaPlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListenActivity extends Activity {

	List<ListenStory> alist;
	List<View> views;
	private Context context;
	TextView txtPageShow;
	private int pageNum = 1;
	private int pageIndex;// 现在第几页
	/**
	 * These handler codes are 1000 and up, so they cannot clash with the loader result codes 0,
	 * -1, -2, -3 and 404.
	 */
	public static final int FINISH_PROGRESS = 1000;
	public static final int FINISH_NOPRE = 1001;
	public static final int FINISH_NONEXT = 1002;
	private static final int pageCount = 3;// 一次加载的页数
	private static final int pageSize = 10;
	/**
	 * 是否正在播放
	 */
	boolean isPlaying = false;
	ImageView imageConver;
	TextView txtplayname;// 当前播放的歌曲名称
	RelativeLayout lay;
	ViewPager viewPager;
	Button btnNext, btnPlay, btnPre;
	/**
	 * Height in pixels of the middle area of each page, picked from the screen height in init.
	 */
	int playHeight;
	ProgressBar progressBarPlan;
	int readKB;
	long totalKB;
	/**
	 * A single Intent is reused for every command sent to the service, and each send overwrites
	 * its action and its mediaId extra.
	 */
	Intent broadcastIntent;
	TextView txtplaytime;// 播放进度时间
	/**
	 * Set true in init and false in onKeyDown and onDestroy; ProgressThread loops while it is
	 * true.
	 */
	boolean isRefreshProgress;// 是否刷新进度条
	MusicReciver musicReciver;
	Intent musicService;// 为了全局
	int screenHeight;
	/**
	 * curMediaId comes from an item tap or from the service's update broadcast and is sent with
	 * every command; curTime is written by ProgressThread and read by the handler.
	 */
	int curMediaId, curTime;
	String url;
	String name;// 当前播放的文件名
	ProgressBar progressBar;
	MediaBiz mediaBiz;
	Thread myThread;// 进度条是否更新线程
	Dialog dialog;// 进度条
	Handler handler;
	static String oldUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.listen);
		findview();
		init();
		// The handler is created on the main thread, so every message from the loader threads,
		// ProgressThread and MusicReciver is handled there and may touch views.
		handler = new Handler() {
			// 处理数据显示
			public void handleMessage(final Message msg) {
				progressBar.setVisibility(View.GONE);
				// Codes 0, -2, -3, 404 and all others come from the loaders. The spinner is hidden
				// for every message, progress ticks included.
				switch (msg.what) {
				// 网络异常
				case 404:
					// 移除其它布局。等同于setContentView()
					lay.removeAllViews();
					lay.addView(WidgetTools.createErrorView(context,
							getString(R.string.msg_error_network)));
					break;
				// 服务器异常，如IO异常
				case -3:
					lay.removeAllViews();
					lay.addView(WidgetTools.createErrorView(context,
							getString(R.string.msg_error_server)));
					break;
				// 数据为空
				case -2:
					lay.removeAllViews();
					lay.addView(WidgetTools.createErrorView(context, "暂未获取到数据"));
					break;
				// 系统数据异常
				default:
					// Case order does not matter in a switch, so default runs only for codes with
					// no case, such as -1 from a failed loader.
					lay.removeAllViews();
					lay.addView(WidgetTools.createErrorView(context,
							getString(R.string.msg_error_system)));
					break;
				case FINISH_PROGRESS:
					// curTime and arg1 (the track's duration) are in milliseconds, e.g. 60000 of
					// 120000 ms gives 0.5 and a bar value of 50.
					float percent = (float) curTime / msg.arg1;// 进度时间值
					progressBarPlan.setProgress((int) (percent * 100));
					txtplaytime.setText(Util.convertTime(curTime));
					break;
				// FINISH_NOPRE and FINISH_NONEXT come from MusicReciver when the service has no
				// track to move to, and they reset the player panel to its stopped state.
				case FINISH_NOPRE:
					WidgetTools.showToastShort(context, "木有上一个了");
					isPlaying = false;
					txtplayname.setText("");
					txtplaytime.setText("00:00");
					progressBarPlan.setProgress(0);
					btnPlay.setBackgroundResource(R.drawable.icon_play);
					break;
				case FINISH_NONEXT:
					WidgetTools.showToastShort(context, "木有下一个了");
					isPlaying = false;
					txtplayname.setText("");
					txtplaytime.setText("00:00");
					progressBarPlan.setProgress(0);
					btnPlay.setBackgroundResource(R.drawable.icon_play);
					break;
				// 0 is the success code returned by saveListen or updateListen.
				case 0:
					WidgetTools.showToastShort(ListenActivity.this, "故事列表已更新");
					// The list is shown anew from its first page.
					views = new ArrayList<View>();
					pageNum = 1;
					pageIndex = 0;
					loadLayout();
					// pageIndex + 1 is added as an int before the string is joined, so page 0
					// of 2 shows "1/2".
					txtPageShow.setText(pageIndex + 1 + "/" + views.size());
					// A new adapter is needed because views now points at a fresh list that the
					// old adapter does not hold.
					viewpagerUI();
					break;

				}
			}
		};
		loadData();
	}

	// 查找控件ID
	private void findview() {
		txtplayname = (TextView) findViewById(R.id.listen_playname);
		txtPageShow = (TextView) findViewById(R.id.txt_pageshow);
		imageConver = (ImageView) findViewById(R.id.listen_cover);
		progressBar = (ProgressBar) findViewById(R.id.listen_progressBar);
		progressBarPlan = (ProgressBar) findViewById(R.id.listen_play_progressbar);
		btnPre = (Button) findViewById(R.id.btn_listen_pre);
		btnPlay = (Button) findViewById(R.id.btn_listen_play);
		btnNext = (Button) findViewById(R.id.btn_listen_next);
		lay = (RelativeLayout) findViewById(R.id.lay_pager);
		viewPager = (ViewPager) findViewById(R.id.listen_viewpager);
		txtplaytime = (TextView) findViewById(R.id.listen_playtime);
		// Pre, play and next stay disabled until a list item is tapped, which gives curMediaId a
		// value for them to send.
		btnPlay.setEnabled(false);
		btnPre.setEnabled(false);
		btnNext.setEnabled(false);
		btnPre.setOnClickListener(new PreOnclickListener());
		btnNext.setOnClickListener(new NextOnclickListener());
		btnPlay.setOnClickListener(new BtnPlayOnclickLisntener());
	}

	// 初始配置
	private void init() {
		context = this;
		mediaBiz = new MediaBiz(context);
		views = new ArrayList<View>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// 屏幕尺寸匹配
		if (screenHeight <= 320) {
			playHeight = 80;
		} else if (screenHeight <= 480 && screenHeight > 320) {
			playHeight = 130;
		} else {
			playHeight = 170;
		}
		musicReciver = new MusicReciver();
		musicService = new Intent(this, MediaPlayerService.class);
		// The service is started here and stopped in onDestroy, and it receives commands only by
		// broadcast.
		startService(musicService);
		if (broadcastIntent == null) {
			broadcastIntent = new Intent();
		}
		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.milavan.updatemediaid");
		intentFilter.addAction("com.milavan.update");
		intentFilter.addAction("com.milavan.nextno");
		intentFilter.addAction("com.milavan.preno");
		// The receiver is registered here and unregistered in onDestroy; the four actions are
		// replies from the service.
		registerReceiver(musicReciver, intentFilter);
		isRefreshProgress = true;
		// The polling thread runs until isRefreshProgress turns false.
		myThread = new Thread(new ProgressThread());
		myThread.start();
	}

	// 加载数据
	private void loadData() {
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Message msg = new Message();
				// A return inside catch still runs finally, so each load posts exactly one
				// message: -3 for an I/O failure and -1 for any other exception.
				try {
					if (!Util.checkNetwork(context)) {
						msg.what = 404;
					} else {
						// The value returned by saveListen becomes the code that the handler
						// switches on.
						msg.what = mediaBiz.saveListen();
					}

				} catch (final IOException e) {
					msg.what = -3;
					e.printStackTrace();
					return;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
					return;
				} finally {
					handler.sendMessage(msg);
				}
			};
		}).start();
	}

	// 更新数据
	private void updData() {
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		// This follows the same flow as loadData, but every exception maps to -1, so a failed
		// update shows the system error view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Message msg = new Message();
				try {
					if (!Util.checkNetwork(context)) {
						msg.what = 404;
					} else {
						msg.what = mediaBiz.updateListen();
					}

				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
					return;
				} finally {
					handler.sendMessage(msg);
				}
			};
		}).start();
	}

	// 改变页面布局
	public void viewpagerUI() {
		viewPager.setAdapter(new SlideMenuAdapter(getApplicationContext(),
				views));
		// The listener keeps pageIndex and the page label in step with swipes.
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}

	// 一次加载三个页面
	private void loadLayout() {
		// pageNum goes up once per page; the handler sets it back to 1 before each call, so a call
		// reads pages 1 to 3.
		for (int i = 0; i < pageCount; i++) {
			loadOneLayout();
			pageNum++;
		}

	}

	// 加载一次布局
	private void loadOneLayout() {
		// 获取列表数据(一页有多少个item)
		List<ListenStory> alist = mediaBiz.getListenList(pageNum, pageSize);
		View view = this.getLayoutInflater().inflate(R.layout.listen_item, null);
		// playHeight comes from init, so the middle area of every page gets the height picked for
		// the screen.
		if (playHeight != 0) {
			LinearLayout.LayoutParams middlelp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, playHeight);
			LinearLayout linearMiddleLay = (LinearLayout) view
					.findViewById(R.id.lay_listen_middle);
			linearMiddleLay.setLayoutParams(middlelp);
		}
		LinearLayout linearLay = (LinearLayout) view
				.findViewById(R.id.lay_listen_buttom);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A page with no items is not added, so views can hold fewer than three pages, and the
		// page label shows that smaller count.
		if (alist.size() > 0) {
			for (int i = 0; i < alist.size(); i++) {
				ListenStory ls = alist.get(i);
				// Each item is a clickable TextView whose number equals (pageNum - 1) * pageSize +
				// i + 1.
				TextView tv = new TextView(context);
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(Util.convertPX2DIP(context, getResources()
						.getDimensionPixelSize(R.dimen.listen_item)));
				// The number shown carries on from page to page, e.g. pageNum 2 and i 3 give 14.
				tv.setText(Html.fromHtml("<u>" + ((pageNum * pageSize + 1) - (pageSize - i))
						+ "." + ls.getName() + "</u>"));
				tv.setClickable(true);
				tv.setLayoutParams(lp);
				tv.setPadding(5, 0, 0, 0);
				// The media id and name are stored as tags so that PlayOnclickListener can read
				// them back from the tapped view.
				tv.setTag(R.id.tag_listen_mediaID, ls.getMediaId());
				tv.setTag(R.id.tag_listen_name, ls.getName());
				tv.setOnClickListener(new PlayOnclickListener());
				linearLay.addView(tv);
			}
			views.add(view);
		}
	}

	// 清除数据,包括进度条
	public void clearCurrlay() {
		// The loading dialog stays up until MusicReciver gets the next broadcast from the service,
		// which calls closeDialog first.
		showDialog();
		myThread = null;
		txtplaytime.setText("00:00");
		txtplayname.setText("");
		progressBarPlan.setProgress(0);
	}

	private void showDialog() {
		dialog = WidgetTools.createLoadingDialog(context);
		dialog.show();
	}

	private void closeDialog() {
		// The guard makes a broadcast that arrives with no dialog, or with one already closed, do
		// nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the service, the polling loop and the receiver here pairs with the setup done
		// in init.
		stopService(musicService);
		isRefreshProgress = false;
		unregisterReceiver(musicReciver);
		myThread = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops polling and tells the service to stop playback before the activity
			// finishes.
			isRefreshProgress = false;
			broadcastIntent.setAction("com.milavan.stop");
			context.sendBroadcast(broadcastIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id that onMenuItemSelected checks before it starts updData.
		menu.add(Menu.NONE, 1, 1, "更新列表");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The network is checked before the item id, so without a connection no update starts.
		if (!Util.checkNetwork(context)) {
			WidgetTools.showToastShort(context, "网络异常，请检查网络连接");
		} else {
			if (item.getItemId() == 1) {
				updData();
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The usage tracking calls are paired, onResume with onPause and onStart with onStop.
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

	/**
	 * The receiver runs on the main thread for the four actions registered in init, so it may
	 * change views directly.
	 */
	private class MusicReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any reply from the service ends the loading state that clearCurrlay opened.
			closeDialog();
			if ("com.milavan.updatemediaid".equals(intent.getAction())) {
				// This reply switches the play button icon according to isPlaying.
				if (isPlaying) {
					isPlaying = false;
					btnPlay.setBackgroundResource(R.drawable.icon_play);
				} else {
					btnPlay.setBackgroundResource(R.drawable.icon_pause);
				}

			} else if ("com.milavan.update".equals(intent.getAction())) {
				// 主程序接收到的故事信息
				Log.i("LinstenActivity", "主程序接收到广播: 歌曲信息更新");
				ListenStory ls = (ListenStory) intent
						.getSerializableExtra("listenStory");
				int status = intent.getIntExtra("status", -1);
				// curMediaId follows the service, so later pre, next and play commands start from
				// the track it reports; it becomes 0 if the extra is absent.
				curMediaId = intent.getIntExtra("currMediaId", 0);
				Log.i("LinstenActivity", "ls=" + ls + "##status=" + status
						+ "##totalKB=" + totalKB + "##readKB=" + readKB);
				try {
					// If the listenStory extra is missing, ls is null, and the
					// NullPointerException from getName is caught before either label changes.
					String musicname = ls.getName();
					txtplaytime.setText("00:00");
					txtplayname.setText(musicname);
					// 状态3为正在播放
					if (status == 3) {
						btnPlay.setBackgroundResource(R.drawable.icon_pause);
					} else {
						btnPlay.setBackgroundResource(R.drawable.icon_play);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("com.milavan.preno".equals(intent.getAction())) {
				Log.i("LinstenActivity", "主程序接收到广播: 木有上一个");

				// These replies go through the handler, which resets the panel when the service
				// reaches the end of the list.
				Message msg = handler.obtainMessage(FINISH_NOPRE);
				msg.sendToTarget();
			} else if ("com.milavan.nextno".equals(intent.getAction())) {
				Log.i("LinstenActivity", "主程序接收到广播: 木有下一个");

				Message msg = handler.obtainMessage(FINISH_NONEXT);
				msg.sendToTarget();
			}
		}
	}

	private class ProgressThread implements Runnable {
		public void run() {
			// The thread polls about once a second and posts a tick only while the shared player
			// exists and is playing, so a paused track keeps its last bar value.
			while (isRefreshProgress) {
				try {
					Message msg = handler.obtainMessage();
					if (MediaPlayerService.mPlayer != null
							&& MediaPlayerService.mPlayer.isPlaying()) {
						// curTime is a field shared with the handler, which reads it when the
						// FINISH_PROGRESS message arrives.
						curTime = MediaPlayerService.mPlayer
								.getCurrentPosition();
						msg.arg1 = MediaPlayerService.mPlayer.getDuration();
						msg.what = FINISH_PROGRESS;
						msg.sendToTarget();
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 列表项点击播放
	class PlayOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// clearCurrlay resets the panel and shows the loading dialog before the play command
			// goes out.
			clearCurrlay();
			// The id tag set in loadOneLayout is turned back into an int through Util.toInt.
			curMediaId = Util.toInt(v.getTag(R.id.tag_listen_mediaID)
					.toString());
			btnPre.setEnabled(true);
			btnNext.setEnabled(true);
			btnPlay.setEnabled(true);
			txtplayname.setText(v.getTag(R.id.tag_listen_name).toString());
			isPlaying = true;
			btnPlay.setBackgroundResource(R.drawable.icon_pause);
			broadcastIntent.setAction("com.milavan.play");
			broadcastIntent.putExtra("mediaId", curMediaId);
			context.sendBroadcast(broadcastIntent);
		}
	}

	// 上一个按钮
	class PreOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearCurrlay();
			// isPlaying and the pause icon are set before the service replies, and a preno reply
			// resets them through FINISH_NOPRE.
			isPlaying = true;
			btnPlay.setBackgroundResource(R.drawable.icon_pause);
			broadcastIntent.setAction("com.milavan.pre");
			broadcastIntent.putExtra("mediaId", curMediaId);
			context.sendBroadcast(broadcastIntent);
		}
	}

	// 播放按钮
	class BtnPlayOnclickLisntener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Play toggles between play and pause for curMediaId without clearing the panel or
			// showing the dialog.
			if (!isPlaying) {
				isPlaying = true;
				btnPlay.setBackgroundResource(R.drawable.icon_pause);
				broadcastIntent.setAction("com.milavan.play");
				broadcastIntent.putExtra("mediaId", curMediaId);
				context.sendBroadcast(broadcastIntent);
			} else {
				isPlaying = false;
				btnPlay.setBackgroundResource(R.drawable.icon_play);
				broadcastIntent.setAction("com.milavan.pause");
				broadcastIntent.putExtra("mediaId", curMediaId);
				// context is this activity, so this call broadcasts in the same way as
				// context.sendBroadcast.
				sendBroadcast(broadcastIntent);
			}
		}
	}

	// 下一个按钮
	class NextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearCurrlay();
			// A nextno reply resets these values through FINISH_NONEXT.
			isPlaying = true;
			btnPlay.setBackgroundResource(R.drawable.icon_pause);
			broadcastIntent.setAction("com.milavan.next");
			broadcastIntent.putExtra("mediaId", curMediaId);
			context.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * 列表页面适配器
	 */
	private final class SlideMenuAdapter extends PagerAdapter {
		/**
		 * This field refers to the same list object the activity filled, so getCount follows that
		 * list.
		 */
		private List<View> views;

		public SlideMenuAdapter(final Context context, final List<View> views) {
			this.views = views;
		}

		/**
		 * This removes the same view that instantiateItem added for that position.
		 */
		@Override
		public void destroyItem(final View collection, final int position,
				final Object object) {
			((ViewPager) collection).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(final View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The page view is added to the pager and returned as its own key, which isViewFromObject
		 * then compares by identity.
		 */
		@Override
		public Object instantiateItem(final View collection, final int position) {
			((ViewPager) collection).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has no pager state to bring back.
			return null;
		}

		@Override
		public void startUpdate(final View container) {
		}
	}

	/**
	 * 子页面改变监听器
	 */
	private final class SlideMenuChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int arg0) {
		}

		@Override
		public void onPageScrolled(final int arg0, final float arg1,
				final int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {
			// The label total is views.size(), the number of pages that had items.
			pageIndex = position;
			txtPageShow.setText(pageIndex + 1 + "/" + views.size());
			viewPager.setCurrentItem(pageIndex);
			if (pageIndex + 1 > pageCount) {
				WidgetTools.showToastShort(getApplicationContext(), "木有了");
			}
			if (pageIndex < 0) {
				WidgetTools.showToastShort(getApplicationContext(), "木有了");
			}
		}
	}

}
