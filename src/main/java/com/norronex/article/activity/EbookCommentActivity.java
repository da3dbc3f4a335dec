/*
 * Screen for writing a comment on the article whose id arrives as the "cid" extra. Send checks the
 * network and the content, shows the loading dialog and posts from a worker thread. The worker
 * stores the parsed reply code in the result field and then signals the handler, which closes the
 * dialog and reports success or failure. Success and any close finish with result code 3, and
 * closing with typed text asks first. The background colour follows the night mode flag on each
 * resume, and lifecycle events feed two analytics trackers.
 */
package com.norronex.article.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.discuss.Comment;
import com.comm.discuss.DiscussJsonAnalysis;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.norronex.more.activity.EbookMoreActivity;
import com.norronex.util.CommomMethod;
import com.norronex.util.CustomDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.net.SocketException;

public class EbookCommentActivity extends Activity {

	private TextView commentclose, commentsend;
	private EditText commentcontent;
	/**
	 * Article id to comment on; it is null if the extra is missing.
	 */
	private String cid;
	private Intent intent;
	private Comment cu;
	private CommomMethod cm;
	private LinearLayout commentroot;
	private Handler handler;
	private Dialog dialog;
	/**
	 * Reply code written by the worker just before it sends its message, and read by the handler
	 * when that message arrives.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_comment);
		// 关闭
		commentclose = (TextView) findViewById(R.id.comment_close);
		// 发送
		commentsend = (TextView) findViewById(R.id.comment_send);
		// 内容
		commentcontent = (EditText) findViewById(R.id.comment_content);
		// 背景
		commentroot = (LinearLayout) findViewById(R.id.comment_root);

		cm = new CommomMethod(this);
		cu = new Comment(getApplicationContext());
		intent = getIntent();
		cid = intent.getStringExtra("cid");
		Util.log("cid : ", cid);

		// Created once and reused for every send; the handler dismisses it on each reply.
		dialog = WidgetTools.createLoadingDialog(this, "正在发表评论");
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
				// The worker always sends what = 1. The input is cleared only when the comment was
				// posted, so a failed post keeps the typed text.
				if (msg.what == 1) {
					if (msg.obj != null) {
						String str = msg.obj.toString();
						// obj is set only on the SocketException path, so a non-null obj skips the
						// result codes.
						if ("-1".equals(str)) {
							Toast.makeText(EbookCommentActivity.this,
									"服务器忙，请稍候再尝试！", Toast.LENGTH_SHORT).show();
						}
					} else if ("0".equals(result)) {
						// 根据返回结果判断
						commentcontent.setText("");
						cm.showTextToast("评论成功");
						setResult(3);
						finish();
					} else {
						// Codes 1–3 are failure reasons (missing user id, missing article id,
						// empty content). Any other code, as "" after a failed request or an
						// unreadable reply, is a failure too.
						if ("1".equals(result)) {
							Util.log("评论失败  : 1-用户ID为空");
							cm.showTextToast("评论失败");
						} else {
							if ("2".equals(result)) {
								Util.log("评论失败  : 2-文章id为空");
								cm.showTextToast("评论失败");
							} else {
								if ("3".equals(result)) {
									Util.log("评论失败  : 3-评论内容为空");
									cm.showTextToast("评论内容为空！评论失败！");
								} else {
									cm.showTextToast("评论失败");
								}
							}
						}
					}
				}
			}

		};

		// 关闭评论界面
		commentclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeReminder();
			}
		});

		// 提交评论
		commentsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without network no dialog is shown and no thread starts.
				if (Util.checkNetwork(getApplicationContext())) {
					String content = commentcontent.getText().toString();
					if (content != null && !"".equals(content)) {
						dialog.show();
						EbookCommentActivity.this.commentResult(content);
					} else {
						Toast
								.makeText(EbookCommentActivity.this, "请填写评论内容",
										1000).show();
					}
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							EbookCommentActivity.this);
					builder
							.setTitle("信息提示")
							.setMessage("当前网络连接失败，请检查网络连接正常后再进行本操作！");
					builder.setNegativeButton("确定", null).create().show();
				}
			}
		});
	}

	/**
	 * 关闭评论提示框
	 */
	private void closeReminder() {
		// Empty input closes at once. Typed text asks first, and "yes" clears it before closing.
		// Both paths set result 3.
		String content = commentcontent.getText().toString();
		if (content != null && !"".equals(content)) {
			TextView text = new TextView(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER);
			text.setText("是否取消评论");
			text.setTextSize(20);
			Dialog closedialog = new CustomDialog.Builder(
					EbookCommentActivity.this)
					.setTitle("关闭提示")
					.setNegativeButton("否", null)
					.setContentView(text)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							commentcontent.setText("");
							setResult(3);
							finish();
						}
					}).create();
			closedialog.show();
		} else {
			setResult(3);
			finish();
		}
	}

	// 当前活动恢复
	@Override
	protected void onResume() {
		MobileProbe.onResume(this);// 打点
		// Checked on every resume, so a mode change made on another screen applies when the user
		// returns here.
		if (EbookMoreActivity.isNight) {
			// 夜间模式
			night();
		} else {
			day();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(EbookCommentActivity.this);
	}

	/**
	 * 界面切换到夜间模式
	 */
	private void night() {
		commentroot.setBackgroundColor(getResources().getColor(R.color.black));
	}

	/**
	 * 界面切换到日间模式
	 */
	private void day() {
		commentroot.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * 提交评论
	 * 
	 * @param content
	 *            评论内容
	 */
	private void commentResult(final String content) {
		// Runs the request off the main thread. A SocketException posts obj "-1" and returns
		// before parsing. Any other exception is printed, and the empty str is still parsed, to
		// no code, which the handler reports as a failure.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String str = "";
				Message m = handler.obtainMessage();
				m.what = 1;
				try {
					User user = new User(getApplicationContext());
					UserObj userobj = user.getUserInfo();
					// Fetches the stored user and posts the comment; str stays empty if this
					// throws.
					str = cu.commenVisit(cid, content, userobj.userID);
				} catch (SocketException e) {
					m.obj = "-1";
					handler.sendMessage(m);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = DiscussJsonAnalysis.commentreturn(str);
				handler.sendMessage(m);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeReminder();
			return true;
		}
		// Back goes through closeReminder instead of the default finish. Other keys, such as
		// volume, keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop pair up for Google Analytics' activity tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
