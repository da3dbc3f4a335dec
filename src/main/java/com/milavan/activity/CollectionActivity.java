/*
 * Shows the signed-in user's saved articles in a list and opens the reader when one is tapped.
 * onCreate binds the views, gets the MutualBiz instance, registers the click listener and builds
 * the handler, and only then calls loadListView. Its worker thread may first copy the server
 * collection into local storage, at most once per application run, then queries the saved articles
 * and posts one message. The handler hides the progress bar and shows either an empty-state view
 * or a CollectionAdapter over alist. The worker writes alist before posting, and the handler reads
 * it on the UI thread.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.CollectionAdapter;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.util.List;

public class CollectionActivity extends Activity {
	ListView cListView;
	ProgressBar progressBar;
	List<Article> alist;
	MutualBiz biz;
	LinearLayout lay;
	private static final int CODE_COLLECTION_N = 0;
	private static final int CODE_COLLECTION_Y = 1;
	/**
	 * Assigned in onCreate before loadListView starts, because the worker thread posts its result
	 * through this field.
	 */
	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.collection);
		findview();
		init();
		resListener();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case CODE_COLLECTION_N:
					// Replaces everything inside lay with a centred error view carrying the
					// empty-collection message.
					lay.removeAllViews();
					lay.setGravity(Gravity.CENTER);
					lay.addView(WidgetTools.createErrorView(
							CollectionActivity.this, "亲,您还没有收藏的文章"));
					break;
				case CODE_COLLECTION_Y:
					CollectionAdapter adapter = new CollectionAdapter(
							CollectionActivity.this, alist,
							R.layout.collection_item);
					cListView.setAdapter(adapter);
					break;
				}
			}
		};
		// Called last because the worker thread uses both biz and handler, which are set above.
		loadListView();
	}

	public void init() {
		biz = MutualBiz.getInstance(this);
	}

	public void findview() {
		cListView = (ListView) findViewById(R.id.collListview);
		progressBar = (ProgressBar) findViewById(R.id.coll_progressBar);
		lay = (LinearLayout) findViewById(R.id.lay_coll);
	}

	public void resListener() {
		cListView.setOnItemClickListener(new ListOnItemClickListener());
	}

	// 更新首屏数据
	public void loadListView() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setMax(100);
		progressBar.setProgress(0);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The flag lives on the application object, so later openings of this screen in
				// the same process skip the server sync. It is set only after
				// updateCollectionFromServ returns.
				boolean isUpdateSC = ((SysApplication) getApplicationContext())
						.isUpdateSC();
				if (!isUpdateSC) {
					Util.log(CollectionActivity.class.getName(), "打开客户端首次更新收藏夹");
					//更新服务器收藏夹到本地收藏
					biz.updateCollectionFromServ(SharedTools.getString(
							CollectionActivity.this, "user", "userID"));
					((SysApplication) getApplicationContext())
							.setUpdateSC(true);
				}
				// 加载收藏夹数据
				alist = biz.queryCollection(SharedTools.getString(
						CollectionActivity.this, "user", "userID"), SharedTools
						.getString(CollectionActivity.this, "user", "userKey"));
				Message msg = new Message();
				// A non-empty result chooses the list message, and zero articles chooses the
				// empty-state message.
				if (alist.size() > 0) {
					msg.what = CODE_COLLECTION_Y;
				} else {
					msg.what = CODE_COLLECTION_N;
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}

	//ListView ItemClick
	private final class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
			// The row id, cast to int, is the index passed to the adapter, rather than the click
			// position.
			Article art = (Article) parent.getAdapter().getItem((int) id);
			Intent intent = new Intent();
			intent.setClass(CollectionActivity.this, ReadActivity.class);
			intent.putExtra("bid", art.getBid());

			int categoryId = -1;
			if (art.getBtype() != null && !"".equals(art.getBtype())) {
				// categoryId is one more than the index of the first '1' in btype. For example,
				// "0010" gives indexOf 2 and so 3, and a btype with no '1' gives -1 + 1 = 0. A
				// null or empty btype keeps -1.
				categoryId = art.getBtype().indexOf("1") + 1;
			}
			// Every article opened from this screen carries list type "3" along with its bid and
			// the derived categoryId.
			intent.putExtra("listtype", "3");
			intent.putExtra("categoryId", categoryId);
			startActivity(intent);

		}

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
