/*
 * Shows one comic's images stacked in a scroll view and moves to the previous or next comic
 * through the bottom labels or a horizontal fling. loadData runs on the thread that calls it. It
 * shows a loading dialog, empties imgList, fetches the image addresses for dmID and makes one
 * ImageView per address, filled from the AsyncImageLoader cache or a later callback. It then
 * fetches the neighbour ids and posts 1 or -1. The handler dismisses the dialog and either swaps
 * the views into contentLay or shows an error toast. Navigation only sets dmID to a neighbour id
 * and calls loadData again.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.image.AsyncImageLoader;
import com.comm.image.ImageUtil;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.ComicBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画内容界面
 * 
 */
public class ComicContentActivity extends Activity {
	ComicBiz comicBiz;
	LinearLayout contentLay;
	
	TextView txtNext;
	TextView txtPre;// 放在底部作为上下一页的握手
	int[] preAndNextID;// 下标0为前一篇下标1为后一篇

	/**
	 * Read from the "dmID" intent extra. It stays 0 when there are no extras, and then loadData
	 * skips the content fetch.
	 */
	int dmID;
	int total;
	/**
	 * When dmID is not positive, images and total keep the values from the previous load.
	 */
	String[] images;// 图片地址列表
	List<View> imgList;

	int screenWidth;
	int screenHeight;
	int imgWidth;// 图片宽度
	int imgHeight;// 图片高度

	AsyncImageLoader asyncImageLoader;// ImageLoader
	float density;

	Handler handler;
	GestureDetector detector;// 手势控制
	MyOnGestureListener myOnGestureListener;
	ScrollView scroll;

	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.comic_content);
		init();
		findview();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// loadData creates the dialog before it posts, so it is always set when a message
				// arrives.
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					updateUI();
					break;
				case -1:
					WidgetTools.showToastShort(ComicContentActivity.this,
							getString(R.string.msg_error_system));
					break;
				}
			}
		};
		loadData();

	}

	private void findview() {
		contentLay = (LinearLayout) findViewById(R.id.comic_content_lay);
		txtPre = (TextView) findViewById(R.id.comic_content_pre);
		txtNext = (TextView) findViewById(R.id.comic_content_next);
		scroll = (ScrollView) findViewById(R.id.comic_content_scroll);
		txtPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps do nothing while preAndNextID is null. An id of 0 or less means there is no
				// previous comic.
				if (preAndNextID != null) {
					if (preAndNextID[0] > 0) {
						dmID = preAndNextID[0];
						loadData();
					} else {
						WidgetTools.showToastShort(ComicContentActivity.this,
								"木有上一篇了");
					}

				}

			}
		});
		txtNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (preAndNextID != null) {
					if (preAndNextID[1] > 0) {
						dmID = preAndNextID[1];
						loadData();
					} else {
						WidgetTools.showToastShort(ComicContentActivity.this,
								"木有下一篇了");
					}
				}
			}

		});
	}

	private void init() {
		imgList = new ArrayList<View>();
		comicBiz = ComicBiz.getInstance(this);
		if (asyncImageLoader == null)
			asyncImageLoader = new AsyncImageLoader();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dmID = bundle.getInt("dmID");
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// For example, an 800px-high screen gives imgHeight (800 - 50) / 2 = 375.
		imgWidth = screenWidth - 10;
		imgHeight = (screenHeight - 50) / 2;
		density = dm.density;
		myOnGestureListener = new MyOnGestureListener();
		detector = new GestureDetector(myOnGestureListener);
	}

	private void updateUI() {
		// Clears the previous comic's images before adding the ones just built.
		contentLay.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			contentLay.addView(imgList.get(i));
		}
	}

	private void loadData() {
		// Scrolls back to the top so a newly loaded comic starts at its first image.
		scroll.smoothScrollTo(0, 0);
		dialog = WidgetTools.createLoadingDialog(ComicContentActivity.this, "");
		dialog.show();
		// Removing every element of the list from itself empties it before it is refilled.
		imgList.removeAll(imgList);
		if (dmID > 0) {
			images = comicBiz.getComicContent(dmID);
		}
		if (images != null) {
			total = images.length;
		}
		if (images != null) {
			for (int i = 0; i < total; i++) {
				// The anonymous callback below captures this imageView, so each image updates only
				// its own view.
				ImageView imageView = new ImageView(ComicContentActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The 1px bottom margin separates consecutive images.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 1);
				imageView.setLayoutParams(lp);// 添加Margin
				// On screens wider than 320px, each drawable is converted to a bitmap, zoomed by
				// the display density and converted back. A cached image is shown at once;
				// otherwise the placeholder shows until the callback sets the zoomed image. On
				// narrower screens the loader sets the image on the view directly.
				if (screenWidth > 320) {
					Drawable cacheImage = asyncImageLoader
							.loadDrawableInSdCard(images[i],
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(
												Drawable imageDrawable) {
											Drawable temp = ImageUtil
													.getInstance()
													.bitmapToDrawable(
															ImageUtil
																	.getInstance()
																	.zoomImage(
																			ImageUtil
																					.getInstance()
																					.drawableToBitmap(
																							imageDrawable),
																			density));
											imageView.setImageDrawable(temp);
										}
									});

					if (cacheImage != null) {
						Drawable temp = ImageUtil.getInstance()
								.bitmapToDrawable(
										ImageUtil.getInstance().zoomImage(
												ImageUtil.getInstance()
														.drawableToBitmap(
																cacheImage),
												density));
						imageView.setImageDrawable(temp);
					} else {
						// 第一次从网络加载图片的时候使用默认背景或者缩放默认图片

						imageView.setImageResource(R.drawable.loading);
					}
				} else {
					asyncImageLoader.loadImageSdCard(images[i], imageView);
				}

				imgList.add(imageView);
			}

		}
		preAndNextID = comicBiz.getComicPreAndNext(dmID);
		Message msg = new Message();
		// -1 covers both a null images array and an empty one, and shows the system error toast.
		if (imgList.size() > 0) {
			msg.what = 1;
		} else {
			msg.what = -1;
		}
		handler.sendMessage(msg);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector.onTouchEvent(ev)) {
			// Only onFling can return true here. A recognised fling therefore turns the event into
			// ACTION_CANCEL before normal dispatch, so the scroll view and the labels drop that
			// gesture.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private final class MyOnGestureListener implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean flg = false;
			// Only the horizontal distance between the down and up events is checked; velocity and
			// vertical movement are ignored. For example, a down at x 500 and an up at x 250 gives
			// 250 > 220, which loads the next comic.
			final int FLING_MIN_DISTANCE = 220;
			// 向左滑动

			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
				if (preAndNextID != null) {
					if (preAndNextID[1] > 0) {
						dmID = preAndNextID[1];
						loadData();

					} else {
						WidgetTools.showToastShort(ComicContentActivity.this,
								"木有下一篇了");
					}
				}
				// Reports the fling as handled whenever the distance passes the threshold, even
				// when there was no neighbour to load.
				flg = true;
			} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
				// 向右滑
				if (preAndNextID != null) {
					if (preAndNextID[0] > 0) {
						dmID = preAndNextID[0];
						loadData();

					} else {
						WidgetTools.showToastShort(ComicContentActivity.this,
								"木有上一篇了");
					}
				}
				flg = true;
			}
			return flg;
		}
	}
	/*
	 * Dirve Back Key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// finish is called before the event also goes to the default back-key handling.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobileProbe calls are paired in onResume/onPause, and the EasyTracker calls in
		// onStart/onStop.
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
