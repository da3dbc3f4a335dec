/*
 * Pages through a comic catalogue as a horizontal ViewPager of two-column grids, fetching three
 * server pages per load. loadDate runs on a worker thread. It checks the network, calls
 * getComicList for the next three page numbers, builds one GridView per non-empty page and posts a
 * single message: CODE_DATA_Y with the grids, CODE_DATA_N, 404 for no network, or CODE_ERROR. The
 * handler hides the progress bar, appends the grids to gridViewList, refreshes the pager through
 * viewpagerUI and updates the "current/total" label. Swiping onto the last grid starts the next
 * load. Tapping a comic opens ComicContentActivity with its dmID.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.ComicAdapter;
import com.milavan.biz.ComicBiz;
import com.milavan.entity.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画主界面
 * 
 */
public class ComicActivity extends Activity {
	ComicBiz comicBiz;
	ViewPager viewPager;
	List<View> gridViewList;
	int screenWidth;
	int screenHeight;
	/**
	 * pageTotal is the number of grids loaded so far, and it is recounted in the handler after
	 * each load.
	 */
	int pageTotal;
	/**
	 * pageNum is the next server page to request. It starts at 1 in init and advances only on the
	 * worker thread.
	 */
	int pageNum;
	/**
	 * pageIndex is the pager page currently selected. It starts at 0, so the label first reads
	 * "1/total".
	 */
	int pageIndex;
	private Handler handler;// 消息handler
	ProgressBar progressBar;// 进度条
	RelativeLayout rel;
	TextView txtpageshow;
	private static final int CODE_ERROR = -1;
	private static final int CODE_DATA_Y = 1;
	private static final int CODE_DATA_N = 2;
	/**
	 * Server pages fetched per load. From pageNum 1, the first load requests pages 1, 2 and 3 and
	 * leaves pageNum at 4.
	 */
	public static final int loadPageCount = 3;
	List<Comic> alist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.comic);
		init();
		findview();
		reglistener();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				// 404 is posted by loadDate when Util.checkNetwork fails. The whole of rel is
				// replaced by a network error view.
				case 404:
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(ComicActivity.this,
							getString(R.string.msg_error_network)));
					break;
				// Set when the fetch or grid building throws. The pager area is replaced by a
				// system error view.
				case CODE_ERROR:
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(ComicActivity.this,
							getString(R.string.msg_error_system)));
					break;
				case CODE_DATA_Y:
					// msg.obj carries the list of grids built on the worker thread for this load.
					gridViewList.addAll((List<View>) msg.obj);
					viewpagerUI();
					// gridViewList grows by up to three grids per load and the adapter is notified
					// each time, so the page total is recounted here.
					pageTotal = gridViewList.size();
					txtpageshow.setText((pageIndex + 1) + "/" + pageTotal);
					break;
				case CODE_DATA_N:
					// With nothing new, the adapter is still notified and the pages already loaded
					// stay shown.
					WidgetTools.showToastShort(ComicActivity.this, "木有了");
					viewpagerUI();
					pageTotal = gridViewList.size();
					txtpageshow.setText((pageIndex + 1) + "/" + pageTotal);
					break;
				}
			}
		};
		// Runs after init, because the worker depends on comicBiz, pageNum and the screen size set
		// there.
		loadDate();
	}

	private void findview() {
		txtpageshow = (TextView) findViewById(R.id.txt_pageshow);
		viewPager = (ViewPager) findViewById(R.id.comic_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.comic_progressBar);
		rel = (RelativeLayout) findViewById(R.id.rel_comic);
	}

	private void reglistener() {
	}

	private void init() {
		comicBiz = ComicBiz.getInstance(this);
		gridViewList = new ArrayList<View>();
		pageNum = 1;
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenWidth = display.getWidth();
		// The screen size is passed to each ComicAdapter and sets the grid column width.
		screenHeight = display.getHeight();
	}

	/*
	 * 加载漫画数据
	 */
	private void loadDate() {
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		// Holds only the non-empty pages returned during this load.
		final List<List<Comic>> pageComicList = new ArrayList<List<Comic>>();
		// The new grids reach gridViewList, which the pager's adapter holds, on the UI thread.
		final List<View> grids = new ArrayList<View>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					if (Util.checkNetwork(ComicActivity.this)) {
						int loadnum = 1;
						// Each pass advances pageNum even when the page comes back empty. A load
						// past the end of the catalogue therefore still moves pageNum forward by
						// three and posts CODE_DATA_N.
						while (loadnum <= loadPageCount) {
							// Requests page pageNum with a size argument of 6. alist is
							// overwritten on each pass and ends up holding the last page fetched.
							alist = comicBiz.getComicList(pageNum, 6);
							if (alist.size() > 0) {
								pageComicList.add(alist);
							}
							pageNum = pageNum + 1;
							loadnum++;
						}
						if (pageComicList.size() > 0) {
							for (int i = 0; i < pageComicList.size(); i++) {
								List<Comic> onepage = pageComicList.get(i);
								GridView gd = new GridView(ComicActivity.this);
								ComicAdapter adapter = new ComicAdapter(
										ComicActivity.this, onepage,
										R.layout.comic_item, screenWidth,
										screenHeight);
								gd.setAdapter(adapter);
								gd.setNumColumns(2);
								gd.setHorizontalSpacing(10);
								gd.setVerticalScrollBarEnabled(false);
								gd.setVerticalSpacing(10);
								// Two columns share the width left after 10px padding on each side
								// and 10px spacing between them. A 480px screen gives (480 - 30) /
								// 2 = 225.
								gd.setColumnWidth((screenWidth - 30) / 2);
								gd.setScrollbarFadingEnabled(false);
								gd.setPadding(10, 0, 10, 0);
								gd.setOnItemClickListener(new GridOnItemClickListener());
								grids.add(gd);
							}
							msg.what = CODE_DATA_Y;
							msg.obj = grids;
						} else {
							msg.what = CODE_DATA_N;
						}

					} else {
						msg.what = 404;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = CODE_ERROR;
				}
				// Exactly one message is posted per load, and it is the only thing that hides the
				// progress bar again.
				handler.sendMessage(msg);
			}
		}).start();

	}

	/*
	 * 初始化viewpager
	 */
	public void viewpagerUI() {
		// The adapter holds the shared gridViewList itself, so grids added by later loads show up
		// after this is called again; it is set once so the pager stays on the current page.
		if (viewPager.getAdapter() == null) {
			viewPager.setAdapter(new SlideMenuAdapter(getApplicationContext(),
					gridViewList));
		}
		viewPager.getAdapter().notifyDataSetChanged();
		// A new change listener replaces the old one on every call.
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}

	// ViewPager Adapter
	private final class SlideMenuAdapter extends PagerAdapter {
		private List<View> views;

		public SlideMenuAdapter(Context context, List<View> lv) {
			this.views = lv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pages are rebuilt only from gridViewList.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private final class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currentPage) {
			pageIndex = currentPage;
			txtpageshow.setText((pageIndex + 1) + "/" + pageTotal);
			// pageIndex is also read by the handler to rebuild the label after a load.
			viewPager.setCurrentItem(pageIndex);
			// Selecting the last page starts loading three more server pages, unless a load is still
			// running (its progress bar showing). The inner check skips this when the last page is
			// also the first.
			if (pageIndex == gridViewList.size() - 1 && progressBar.getVisibility() != View.VISIBLE) {
				if (pageIndex + 1 > 1) {
					//如果往后滑就再加载三页
					loadDate();
				}
			}
		}
	}
	
	private final class GridOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid's ComicAdapter supplies the Comic. A null item shows a toast instead of
			// navigating.
			Comic comic = (Comic) parent.getItemAtPosition(position);
			if (comic != null) {
				Intent intent = new Intent();
				intent.setClass(ComicActivity.this, ComicContentActivity.class);
				intent.putExtra("dmID", comic.getDmID());
				startActivity(intent);
			} else {
				WidgetTools.showToastShort(getApplicationContext(),
						"很抱歉,暂无法获取该漫画信息");
			}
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
