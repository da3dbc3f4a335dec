/*
 * Shows the stored messages in a list, loading them on a worker thread. onCreate binds the views,
 * reads the "type" extra and builds a main-thread handler, then calls loadData. The worker fills
 * alist from MessageDao and posts what=1 if the list has entries or 0 if it is empty. The handler
 * hides the progress bar and either binds an adapter or puts a "no notices" label in lay. It also
 * cancels the push notification, and Back also opens MainActivity when type is "main".
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.MessageAdapter;
import com.milavan.custom.CustomMsgDialog;
import com.milavan.dao.MessageDao;
import com.milavan.entity.MessageObj;

import java.util.List;

public class MessageActivity extends Activity{

	ListView cListView;
	
	ProgressBar progressBar;
	
	LinearLayout lay;
	
	Context context;
	
	
	MessageDao messageDao;
	
	List<MessageObj> alist ;
	
	Handler handler = null;
	
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.message);
		context=this;
		
		findview();
		init();
		resListener();
		
		// Must exist before loadData below, because the worker thread posts to it. Built on the
		// main thread, so handleMessage runs there and may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeProgressBar();
				switch (msg.what) {
				case 1:
					// alist was assigned by the worker before it posted this message, so the
					// adapter gets the loaded list.
					MessageAdapter messageAdapter=new MessageAdapter(context,alist, R.layout.message_item);
					cListView.setAdapter(messageAdapter);
					break;
				case 0:
					loadNoView();
					break;
				}
			}
		};
		
		
		loadData();
		
		closeNotification();
	}
	
	
	
	public void init(){
		messageDao=new MessageDao(context);
		// May be null when the extra is absent; only the value "main" changes Back handling.
		type=getIntent().getStringExtra("type");
	}
	
	
	
	public void findview(){
		cListView=(ListView)findViewById(R.id.lv_message);
		progressBar = (ProgressBar)findViewById(R.id.pb_message);
		lay=(LinearLayout)findViewById(R.id.lay_message);
		
	}
	
	public void resListener(){
		// A tap shows the message in the notice dialog and marks it read, so it leaves the
		// unread list.
		cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes alist, the list bound to the adapter. The dialog text is
				// fetched again from the DAO by id rather than taken from the list entry.
				int msgid = alist.get(position).id;
				new CustomMsgDialog(context, messageDao.getMessage(msgid).msgcontent).show();
				messageDao.setReaded(msgid);
			}
		});
	}
	
	
	
	private void closeNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only the notification with id app_notify_push; others stay.
		notificationManager.cancel(R.id.app_notify_push);
	}

	
	
	
	/**
	 * Empty-list case: every child of lay is removed before the label is added.
	 */
	private void loadNoView(){
		lay.removeAllViews();
		TextView tv = new TextView(this);
		tv.setTextSize(15f);
		tv.setTextColor(Color.BLACK);
		tv.setText("暂无通知");
		lay.addView(tv);
	}
	
	
	/**
	 * 打开滚动条
	 */
	private void showProgressBar() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(0);
	}
	/**
	 * 关闭滚动条
	 */
	private void closeProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	
	public void loadData() {
		showProgressBar();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; size 0 selects what=0 and any larger size selects
				// what=1.
				alist=messageDao.getMessages();
				Message msg = new Message();
				if (alist.size()>0) {
					msg.what = 1;
				}else{
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Paired with the onPause call below so the probe sees each visible period.
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		MobileProbe.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a "main" type Back behaves as usual. Otherwise MainActivity is started first,
		// and the super call still performs the normal back handling.
		if (keyCode==KeyEvent.KEYCODE_BACK&&"main".equals(type)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		return super.onKeyDown(keyCode, event);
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
