/*
 * Shows one page of articles at a time, for a category or for the current magazine. loadPage runs
 * the MutualBiz query on a new thread and posts a result code, which the handler turns into a
 * refreshed list, an error view or a toast. pageNum advances only on a successful load, so
 * failures leave the current page in place. The loading flag is set before the thread starts and
 * cleared in the handler, which stops loads from overlapping. Tapping a row marks it read, both in
 * storage and on screen, before opening the reader.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.EntityAdapter;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类文章列表（int extra "categoryId" 1..8）或当月杂志文章列表（String extra "monthmaga"），
 * 每页 6 篇，上一页/下一页翻页；本地不足一页时由 MutualBiz 向服务器取更多。
 * 点击打开 ReadActivity（"bid"、"title"、"listtype" "1" 分类 / "2" 杂志、"categoryId"）。
 */
public class ItemActivity extends Activity {
	/** 每页行数（MutualBiz.queryArticlePg 以 6 行为满页） */
	public static final int PAGESIZE = 6;
	/**
	 * Result codes for the handler. HTTP_NOT_FOUND from HttpURLConnection is reused below to mean
	 * no network.
	 */
	private static final int CODE_LOAD_SUCC = 1;
	private static final int CODE_LOAD_EMPTY = -3;
	private static final int CODE_LOAD_ERROR = -1;
	private static final int CODE_SERVER_ERROR = -2;
	ListView listView;
	ProgressBar progressBar;
	LinearLayout lay;
	TextView txtTitle;
	TextView txtpageshow;
	Button btnPre;
	Button btnNext;
	View errorView;
	MutualBiz biz;
	ArtAdapter adapter;
	List<Article> artList;
	int categoryId;
	/** null = 分类列表；否则为当月杂志 */
	String monthmaga;
	/** 当前显示的页码，0 = 尚未加载 */
	int pageNum = 0;
	/**
	 * Set in loadPage and cleared only in handleMessage, so every started load must post exactly
	 * one message.
	 */
	boolean loading = false;
	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.item);
		init();
		findview();
		// Created after findview so the views it touches exist, and on the main thread so it binds
		// to the UI looper.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared first for every code, so a failed load does not block later taps.
				loading = false;
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case CODE_LOAD_SUCC:
					hideError();
					// arg1 carries the requested page. For example, Next from page 3 sets pageNum
					// to 4 only if page 4 had rows.
					pageNum = msg.arg1;
					artList.clear();
					// The list's contents are replaced rather than the list itself, because the
					// adapter holds this same list.
					artList.addAll((List<Article>) msg.obj);
					adapter.notifyDataSetChanged();
					listView.setSelection(0);
					txtpageshow.setText("第" + pageNum + "页");
					break;
				case CODE_LOAD_EMPTY:
					// pageNum 0 means nothing has been shown yet, so an empty first page gets the
					// full-screen message. An empty later page only shows a toast and keeps the
					// current page.
					if (pageNum == 0) {
						showError("暂时还没有文章哦");
					} else {
						WidgetTools.showToastShort(ItemActivity.this, "木有了");
					}
					break;
				case CODE_LOAD_ERROR:
					showLoadError(getString(R.string.msg_error_system));
					break;
				case CODE_SERVER_ERROR:
					showLoadError(getString(R.string.msg_error_server));
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					showLoadError(getString(R.string.msg_error_network));
					break;
				}
			}
		};
		// The first page loads as soon as the screen opens.
		loadPage(1);
	}

	public void init() {
		biz = MutualBiz.getInstance(this);
		artList = new ArrayList<Article>();
		monthmaga = getIntent().getStringExtra("monthmaga");
		categoryId = getIntent().getIntExtra("categoryId", 0);
	}

	public void findview() {
		txtTitle = (TextView) findViewById(R.id.item_title);
		txtpageshow = (TextView) findViewById(R.id.item_pageshow);
		listView = (ListView) findViewById(R.id.item_listview);
		progressBar = (ProgressBar) findViewById(R.id.item_progressBar);
		lay = (LinearLayout) findViewById(R.id.item_lay);
		btnPre = (Button) findViewById(R.id.item_pre);
		btnNext = (Button) findViewById(R.id.item_next);
		// A stored magazine name takes priority; an empty stored value falls back to the extra.
		if (monthmaga != null) {
			String maganame = SharedTools.getString(this, "manager", "maganame");
			txtTitle.setText("".equals(maganame) ? monthmaga : maganame);
		} else {
			txtTitle.setText(biz.typeName(categoryId));
		}
		adapter = new ArtAdapter(this, artList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListOnItemClickListener());
		btnPre.setOnClickListener(new PreOnclickListener());
		btnNext.setOnClickListener(new NextOnclickListener());
	}

	/**
	 * 在工作线程中取第 page 页，结果交给 handler（arg1 = page）
	 */
	public void loadPage(final int page) {
		// Ignored while a load is running, so a fast double tap on Next requests only one page.
		if (loading) {
			return;
		}
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					List<Article> list;
					if (monthmaga != null) {
						list = biz.queryDyMaga(page, PAGESIZE);
					} else {
						list = biz.queryArticlePg(categoryId, page, PAGESIZE);
					}
					if (list.size() > 0) {
						msg.what = CODE_LOAD_SUCC;
						msg.arg1 = page;
						msg.obj = list;
					} else {
						msg.what = CODE_LOAD_EMPTY;
					}
				} catch (SocketException e) {
					msg.what = CODE_SERVER_ERROR;
					e.printStackTrace();
				} catch (Exception e) {
					// 没网络时本地不足一页也会走到这里
					msg.what = Util.checkNetwork(ItemActivity.this) ? CODE_LOAD_ERROR
							: HttpURLConnection.HTTP_NOT_FOUND;
					e.printStackTrace();
				} finally {
					// Sent in finally so the handler always clears loading and hides the progress
					// bar.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 已有列表时只提示，否则显示错误界面 */
	private void showLoadError(String msg) {
		if (pageNum == 0) {
			showError(msg);
		} else {
			WidgetTools.showToastShort(this, msg);
		}
	}

	private void showError(String msg) {
		// Removing any earlier error view first keeps at most one in the layout.
		hideError();
		listView.setVisibility(View.GONE);
		errorView = WidgetTools.createErrorView(this, msg);
		lay.addView(errorView);
	}

	private void hideError() {
		if (errorView != null) {
			lay.removeView(errorView);
			errorView = null;
		}
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * 上一页
	 */
	private final class PreOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Both page 1 and the unloaded state 0 stop here.
			if (pageNum > 1) {
				loadPage(pageNum - 1);
			} else {
				WidgetTools.showToastShort(ItemActivity.this, "已经是第一页了");
			}
		}
	}

	/**
	 * 下一页
	 */
	private final class NextOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// There is no upper bound; if the next page is empty, a toast appears and pageNum
			// stays the same.
			loadPage(pageNum + 1);
		}
	}

	/**
	 * 列表项点击：打开文章
	 */
	private final class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
			Article art = artList.get(index);
			// 与每日推荐一样，读过的文章标成灰色
			biz.updatecolor(art.getBid(), "130,130,130");
			// The in-memory row is changed too, so the title turns grey without a reload.
			art.setColor("130,130,130");
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(ItemActivity.this, ReadActivity.class);
			intent.putExtra("bid", art.getBid());
			intent.putExtra("title", art.getTitle());
			// Tells ReadActivity which list the article came from; categoryId is sent in both
			// cases.
			intent.putExtra("listtype", monthmaga != null ? "2" : "1");
			intent.putExtra("categoryId", categoryId);
			startActivity(intent);
		}
	}

	/**
	 * 文章列表适配器：标题 + 简介
	 */
	private final class ArtAdapter extends EntityAdapter<Article> {

		public ArtAdapter(Context context, List<Article> list) {
			super(context, list, R.layout.item_row);
		}

		@Override
		protected void bind(View row, Article art) {
			TextView title = (TextView) row.findViewById(R.id.item_row_title);
			TextView memo = (TextView) row.findViewById(R.id.item_row_memo);
			title.setText(art.getTitle());
			String smemo = art.getSmemo();
			// Line breaks are removed so the summary reads as one line.
			memo.setText(smemo == null ? "" : smemo.replace("\n", ""));
			title.setTextColor(parseColor(art.getColor()));
		}

		/** "r,g,b" → 颜色，格式不对时用黑色 */
		private int parseColor(String color) {
			try {
				// For example, "130,130,130" gives grey, while null, fewer than three parts or
				// non-numbers fall back to black.
				String[] rgb = color.split(",");
				return Color.rgb(Integer.parseInt(rgb[0].trim()),
						Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			} catch (Exception e) {
				return Color.BLACK;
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
