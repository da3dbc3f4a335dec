/*
 * Lets the user write and submit a comment on the item whose id arrives as the "cid" intent extra.
 * A send click checks cid, the network and the text. sendDis then posts the comment on a worker
 * thread and reports one of four codes to the handler, which closes the loading dialog and shows a
 * toast. On success the activity returns RESULT_OK to its caller and finishes. Closing, by button
 * or back key, asks for confirmation only when text has been typed.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.discuss.Comment;
import com.comm.discuss.DiscussJsonAnalysis;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.norronex.util.CustomDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.net.SocketTimeoutException;

public class DiscussActivity extends Activity implements OnClickListener {
	TextView btnSend;

	TextView ivclose;
	EditText editDisContent;
	private int cid;
	/**
	 * Result codes sent from the worker thread to the handler.
	 */
	private static final int DIS_SUCC = 100;
	private static final int DIS_FAIL = 102;
	private static final int DIS_SERVER_ERROR = 103;
	private static final int DIS_NETWORK_ERROR = 104;
	Dialog dialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_comment);
		findview();
		init();
		// Created in onCreate before any click can reach sendDis, so the worker always has a
		// handler to post to.
		handler = new Handler() {     

			@Override
			public void handleMessage(Message msg) { 
				closeDialog();
				switch (msg.what) {   
				case DIS_SUCC:  
					WidgetTools.showToastShort(DiscussActivity.this, "发表成功");
					setResult(RESULT_OK);
					finish();
					break;  
				case DIS_FAIL:
					WidgetTools.showToastShort(DiscussActivity.this, "评论失败");
					break;
				case DIS_SERVER_ERROR:    
					WidgetTools.showToastShort(DiscussActivity.this, "服务器连接超时，请稍后重试...");
					break;    
				case DIS_NETWORK_ERROR:     
					WidgetTools.showToastShort(DiscussActivity.this, "网络不太给力哦，请检查网络连接");
					break;  
				}   
			}     
		};
	}

	private void findview() {
		editDisContent = (EditText) findViewById(R.id.comment_content);
		btnSend = (TextView) findViewById(R.id.comment_send);
		ivclose = (TextView) findViewById(R.id.comment_close);
		ivclose.setOnClickListener(this);
		btnSend.setOnClickListener(this);

	}

	private void init() {
		// A missing extra gives 0, and a send click is then ignored.
		cid = getIntent().getIntExtra("cid", 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.comment_close:
			closeReminder();
			break;
		case R.id.comment_send:
			String discontent = editDisContent.getText().toString();

			// When cid is 0 the send click does nothing at all, with no message shown.
			if (cid != 0) {
				if(Util.checkNetwork(getApplicationContext())){
					// Empty text only shows a prompt, and nothing is sent.
					if (!"".equals(discontent) && discontent != null) {
						sendDis(discontent);
					} else {
						WidgetTools.showToastShort(this, "请输入评论内容");
					}
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle("信息提示").setMessage("当前网络连接失败，请检查网络连接正常后再进行本操作！").setNegativeButton("确定", null).create().show();
				}
				
			}
			break;

		}
	} 

	private void showDialog() { 
		// Only one loading dialog exists at a time: further calls while one is open do nothing.
		if (dialog == null) {
			dialog = WidgetTools.createLoadingDialog(this, "正在提交评论...");
			dialog.show();
		}
	}
 
	private void closeDialog() { 
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so that the next submit creates and shows a fresh dialog.
			dialog = null; 
		}
	}

	Handler handler;

	private void sendDis(String discontent) {
		showDialog(); 
		new Thread(new Runnable() { 
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				// The network is checked again on the worker thread just before sending.
				if(!Util.checkNetwork(DiscussActivity.this)){
					msg.what=DIS_NETWORK_ERROR;
				}else{
					Comment comment = new Comment(DiscussActivity.this);
					try {
						String backcode = "";
						// The user id is read from the "user" preferences under "userID". The
						// server reply is parsed into a code, and only "0" counts as success.
						backcode = DiscussJsonAnalysis.commentreturn(
								comment.commenVisit(cid + "", discontent,
										SharedTools.getString(DiscussActivity.this,
												"user", "userID")));
						if ("0".equals(backcode)) {
							msg.what=DIS_SUCC;
						} else {
							msg.what=DIS_FAIL;
						}
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						msg.what=DIS_SERVER_ERROR;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=DIS_FAIL;
					}
				}
				// Exactly one message is sent per attempt, so the loading dialog is always closed.
				msg.sendToTarget() ;
			} 
		}).start();
	}

	private void closeReminder() {
		String content = editDisContent.getText().toString();
		// With text present, "是" clears the text and finishes, while "否" keeps the screen open.
		// With no text the activity finishes at once.
		if (content != null && !"".equals(content)) {
			TextView text = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER);
			text.setText("是否取消评论");
			text.setTextSize(20);
			Dialog closedialog = new CustomDialog.Builder(this)
					.setTitle("关闭提示").setNegativeButton("否",null).setContentView(text)
					// 设置显示的内容
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									editDisContent.setText("");
									finish();
								} 
							}).create();

			closedialog.show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is consumed and routed through the same confirmation as the close button.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			closeReminder();
			return true;
		}
		return super.onKeyDown(keycode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume and pause to the MobileProbe analytics SDK.
		MobileProbe.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	protected void onStart() {
		super.onStart();
		// Google Analytics EasyTracker is told when the activity becomes visible and again in
		// onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
