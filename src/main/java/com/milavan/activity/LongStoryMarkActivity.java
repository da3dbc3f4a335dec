/*
 * Shows the bookmarks saved for one book and lets the user open or delete them; the book id
 * arrives as the "bid" intent extra. onCreate binds the views and creates the Handler, then
 * loadData starts a worker thread that calls StoryBiz.getMarkList and posts one result code. The
 * Handler runs on the main thread, hides the progress bar, and either builds the list or shows a
 * toast. Tapping a mark opens the reader at that mark and closes this screen. Long-pressing a mark
 * opens a dialog whose callback edits the shared list and refreshes the adapter.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.StoryMarkAdapter;
import com.milavan.biz.BackListener;
import com.milavan.biz.StoryBiz;
import com.milavan.entity.Mark;

import java.util.List;

/**
 * 长篇故事书签Activity
 */
public class LongStoryMarkActivity extends Activity {

	StoryBiz storyBiz;
	Handler handler;
	/**
	 * Written by the worker thread and read on the main thread only after message 1 arrives. The
	 * adapter is built from this list, and the long-press callback edits it before calling
	 * notifyDataSetChanged.
	 */
	List<Mark> alist;
	ProgressBar progressBar;
	ListView listview;
	/**
	 * Falls back to 0 when the starting intent carries no "bid" extra.
	 */
	int bid;
	
	Dialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication sysApp = (SysApplication) getApplicationContext();
		sysApp.addActivity(this);
		
		setContentView(R.layout.story_mark);

		init();

		findview();

		// Must exist before loadData runs, because the worker thread sends its result through this
		// field.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					loadListView();
					break;
				case 2:
					WidgetTools.showToastShort(getApplicationContext(), "您还没有添加该书的书签");
					break;
				case -1:
					WidgetTools.showToastShort(getApplicationContext(), "加载书签列表失败 ");
					break;
				default:
					break;
				}
			}

		};

		loadData();
	}

	private void init() {
		storyBiz = StoryBiz.getInstance(this);

		bid = getIntent().getIntExtra("bid", 0);

	}

	private void findview() {
		progressBar = (ProgressBar) findViewById(R.id.story_mark_progressBar);
		listview = (ListView) findViewById(R.id.listview_story_mark);
	}

	private void loadData() {

		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		Runnable runnable = new Runnable() {
			// One message per load. It is sent in finally, so the Handler always hears back
			// exactly once, even when the fetch throws.
			Message msg = new Message();

			@Override
			public void run() {

				try {

					// A null result makes alist.size() throw, which lands in the catch and reports
					// -1.
					alist = storyBiz.getMarkList(bid);
					// An empty list reports 2, and the list view is then left without an adapter.
					if (alist.size() > 0) {
						msg.what = 1;// 成功

					} else {
						msg.what = 2;
					}

				} catch (Exception e) {
					msg.what = -1;// 失败
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}

			}
		};
		new Thread(runnable).start();
	}

	// 加载listview
	private void loadListView() {
		final StoryMarkAdapter adapter=new StoryMarkAdapter(this, alist, R.layout.story_mark_list_item);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Mark mark = (Mark) parent.getItemAtPosition(position);

				Intent intent = new Intent(LongStoryMarkActivity.this,
						LongStoryReadAcitivty.class);

				// These extra keys are the ones LongStoryReadAcitivty.init reads back.
				intent.putExtra("contentId", mark.getContentId());
				intent.putExtra("bid", mark.getBid());
				intent.putExtra("bookname", mark.getBookname());

				startActivity(intent);
				// Closes the bookmark list, so Back from the reader does not return here.
				finish();
			}

		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				Mark mark = (Mark) parent.getItemAtPosition(position);
				
				BackListener backListener=new BackListener() {
					
					@Override
					public void refreshActivity(String result) {
						// "delsucc" drops only the entry at the long-pressed position, which was
						// captured as final when the press happened. "delallsucc" empties the
						// whole list.
						if("delsucc".equals(result)){
							alist.remove(position);
						}else if("delallsucc".equals(result)){
							alist.removeAll(alist);
						}
						adapter.notifyDataSetChanged();
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				};
				
				// Kept in a field so the callback above can dismiss the dialog it belongs to.
				dialog = WidgetTools.createMarkDialog(LongStoryMarkActivity.this, mark.getId(), bid, backListener);
				dialog.show();
				// 消费长按事件，避免随后再触发单击
				return true;
			}

		});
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
