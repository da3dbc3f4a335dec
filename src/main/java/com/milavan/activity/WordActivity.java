/*
 * Lets a logged-in user submit feedback and view their past feedback entries. Background threads
 * call LeaveWordBiz and post a Message whose what code the handler turns into a list refresh or a
 * toast, closing the loading dialog first. Submitting while logged out opens a login view and
 * sends the text once the login succeeds. A successful send or the refresh button calls
 * delLeaveWord and reloads the list. Tapping an entry opens WordDetailActivity with its leaveId.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.LoginViewUtil;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.LeaveWordAdapter;
import com.milavan.biz.LeaveWordBiz;
import com.milavan.entity.LeaveWord;

import java.util.ArrayList;
import java.util.List;

public class WordActivity extends Activity {

	EditText editContent;
	ListView listview;
	Button btnSubmit;
	Button btnUpdate;
	Dialog dialog;

	LinearLayout layLeaveword;

	LeaveWordBiz biz;
	/**
	 * Replaced by the loader thread on each load and read by the handler when what is 2 to build
	 * the adapter.
	 */
	List<LeaveWord> alist;
	/**
	 * Set in onCreate before loadData is called, because every background thread posts its result
	 * through it.
	 */
	Handler handler = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.leaveword);
		findview();
		init();
		resListener();

		// Created on the main thread, so messages are handled there; the dialog is always
		// dismissed before the code is acted on. Codes: 2 list loaded, -2 no entries, 0 sent, 404
		// no network, 3 not logged in; -1 from an exception, or any other code, reaches default
		// and shows nothing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				closeDialog();
				switch (msg.what) {
				case 2:
					LeaveWordAdapter adapter = new LeaveWordAdapter(
							WordActivity.this, alist, R.layout.leaveword_item);
					listview.setAdapter(adapter);
					break;
				case -2:
					WidgetTools.showToastShort(WordActivity.this, "您还没有提交过反馈信息");
					break;
				case 0:
					WidgetTools.showToastShort(WordActivity.this, "提交成功,感谢您的支持!");
					break;
				case 404:
					WidgetTools
							.showToastShort(WordActivity.this, "网络异常，请检查网络连接");
					break;
				case 3:
					WidgetTools.showToastShort(WordActivity.this, "请登录后查看管理员回复信息");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		showDialog("正在加载反馈信息");
		loadData();
	}

	public void init() {
		// Keeps an existing biz, so repeated init calls reuse it.
		if (biz == null) {
			biz = new LeaveWordBiz(this);
		}
		alist = new ArrayList<LeaveWord>();
	}

	public void findview() {
		btnSubmit = (Button) findViewById(R.id.btn_word_submit);
		btnUpdate = (Button) findViewById(R.id.btn_word_update);
		editContent = (EditText) findViewById(R.id.edit_word_content);
		listview = (ListView) findViewById(R.id.leave_listview);
		layLeaveword = (LinearLayout) findViewById(R.id.lay_leaveword);
		// 设置listview监听事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LeaveWord lw = (LeaveWord) parent.getItemAtPosition(position);
				Intent intent = new Intent(WordActivity.this,
						WordDetailActivity.class);
				// WordDetailActivity reads this extra with getIntExtra and a default of 0.
				intent.putExtra("leaveId", lw.getLeaveId());
				startActivity(intent);
			}

		});
	}

	public void resListener() {
		btnSubmit.setOnClickListener(new SendWordOnClickListener());
		btnUpdate.setOnClickListener(new UpdateWordOnClickListener());
	}

	// 刷新
	private final class UpdateWordOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			biz.delLeaveWord();
			showDialog("正在加载反馈信息");
			loadData();
		}
	}

	private void loadData() {
		new Thread(new Runnable() {
			public void run() {
				// The user ID is read from the values saved under "user"; a non-empty list posts
				// 2, an empty one -2, and a logged-out state posts 3 without calling biz.
				Message msg = handler.obtainMessage();
				try {
					if ("LOGINON"
							.equals(((SysApplication) getApplicationContext())
									.getLoginState())) {
						String userID = SharedTools.getString(
								WordActivity.this, "user", "userID");
						alist = biz.getUserLwList(userID);
						if (alist.size() > 0) {
							msg.what = 2;
						} else {
							msg.what = -2;
						}
					} else {
						msg.what = 3;
					}

				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}).start();
	}

	private final class SendWordOnClickListener implements View.OnClickListener {
		public void onClick(View v) {

			final String content = editContent.getText().toString();
			// Empty text shows a toast and sends nothing.
			if (!"".equals(content) && content != null) {
				if ("LOGINON"
						.equals(((SysApplication) getApplicationContext())
								.getLoginState())) {
					sendLeave(content);
				} else {
					// The callback sends the captured content only when the login view reports
					// "LOGINSUCC"; any other code drops it.
					LoginViewUtil.LoginBackListener backListener = new LoginViewUtil.LoginBackListener() {
						@Override
						public void loginResult(String code) {
							if ("LOGINSUCC".equals(code)) {
								sendLeave(content);
							}
						}
					};
					LoginViewUtil.showLoginView(WordActivity.this,
							backListener);
					WidgetTools.showToastShort(WordActivity.this, "请先登录");
				}
			} else {
				WidgetTools.showToastShort(WordActivity.this, "请输入您的意见或建议!");
			}

		}
	}

	private void sendLeave(final String content) {
		showDialog("正在提交,请稍后...");
		new Thread(new Runnable() {
			public void run() {
				// Only 0 from sendLeaveword counts as success; any other returned value is passed
				// to the handler as it is.
				Message msg = new Message();
				if (!Util.checkNetwork(WordActivity.this)) {
					msg.what = 404;
				} else {
					try {
						msg.what = biz.sendLeaveword(SharedTools.getString(
								WordActivity.this, "user", "mobile"), content);
						if (msg.what == 0) {
							// On success loadData starts another thread that posts its own
							// message, before or after this one; closeDialog checks isShowing, so
							// the second dismiss does nothing.
							biz.delLeaveWord();
							loadData();
						}
					} catch (Exception e) {
						msg.what = -1;
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so closeDialog reaches only the
	 * latest one.
	 */
	private void showDialog(String msg) {
		dialog = WidgetTools.createLoadingDialog(this, msg);
		dialog.show();
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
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
