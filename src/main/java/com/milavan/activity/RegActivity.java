/*
 * Registers a user by mobile number and SMS verification code. The send-code and submit buttons
 * each check their input, show a loading dialog and start a worker thread. That thread calls User
 * (regSendCode or register) and posts one integer result code to the handler built in onCreate.
 * The handler closes the dialog and turns the code into a toast. On code 11 it instead shows a
 * dialog that logs the user in, opens a payment screen or falls back to the login view.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.LoginViewUtil;
import com.comm.user.User;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.custom.CustomPromptDialog;

/**
 * 用户注册
 */
public class RegActivity extends Activity {
	EditText editMobile;
	EditText editCode;
	EditText editNickname;
	Button btnSubmit; // 注册按钮
	Button btnSendcode;// 发送验证码按钮
	TextView tvRemark;
	Handler handler = null;
	Dialog dialog;// 进度框
	User loginBiz;
	/**
	 * Written by the auto-login after a successful registration. The code 11 dialog treats 0 as
	 * logged in, and any other value, including this initial -1, as a reason to show the login
	 * view.
	 */
	int islogin = -1;// -1表示未登录

	private final class RegOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String regname = editNickname.getText().toString();
			String regmobile = editMobile.getText().toString();
			String regcode = editCode.getText().toString();
			// The mobile number must be non-empty, then the code; the nickname is passed as typed,
			// even when empty. With both mobile and code empty, only the mobile prompt shows.
			if (!"".equals(regmobile) && regmobile != null) {
				if (!"".equals(regcode) && regcode != null) {
					regsiter(regmobile, regname, regcode);
				} else {
					WidgetTools.showToastShort(RegActivity.this, "请输入验证码");
				}
			} else {
				WidgetTools.showToastShort(RegActivity.this, "请输入手机号");
			}
		}
	}

	private final class SendCodeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String regmobile = editMobile.getText().toString();
			if (!"".equals(regmobile) && regmobile != null) {
				sendcode(regmobile);
			} else {
				WidgetTools.showToastShort(RegActivity.this, "请输入手机号");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.reg);
		// findview must run first, because init writes to tvRemark and resListener attaches to the
		// buttons that findview looks up.
		findview();// 初始化页面控件
		init();// 初始化相关业务数据
		resListener();// 添加事件控制器
		// Used only when auto-login did not return 0: after the login view reports LOGINSUCC, the
		// user is taken to UserInfoActivity.
		final LoginViewUtil.LoginBackListener backListener = new LoginViewUtil.LoginBackListener() {
			@Override
			public void loginResult(String result) {
				if ("LOGINSUCC".equals(result)) {
					Intent intent = new Intent(RegActivity.this,
							UserInfoActivity.class);
					startActivity(intent);
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every code, success or failure, ends the wait, so each worker posts exactly one
				// message from its finally block.
				dialog.dismiss();// 取消框
				switch (msg.what) {
				case 1:// 获取验证码成功
					WidgetTools.showToastLong(RegActivity.this,
							"验证码发送成功,请及时输入,并注册");
					break;
				case 2:// 该手机号码已经注册,请重新输入
					WidgetTools.showToastShort(RegActivity.this,
							"该手机号码已被注册,请重新输入");
					break;
				case 3:// 短信条数限制
					WidgetTools
							.showToastShort(RegActivity.this, "发送条数限制");
					break;
				case 4:// 获取错误,请联系客服
					WidgetTools.showToastShort(RegActivity.this,
							"获取验证码失败,请联系客服");
					break;
				case 5:// 请输入手机号
					WidgetTools.showToastShort(RegActivity.this, "亲,请输入手机号");
					break;
				case 6:// 手机号格式有误
					WidgetTools.showToastShort(RegActivity.this,
							"亲,您输入的手机号格式有误哦");
					break;
				case 8:// 验证码不正确
					WidgetTools
							.showToastShort(RegActivity.this, "亲,您输入的验证码有误");
					break;
				case 9:// 昵称包含敏感字符
					WidgetTools.showToastShort(RegActivity.this,
							"亲,您的昵称包含敏感字符,请重新输入");
					break;
				// Code 11 comes only from register. The local dialog declared here shadows the
				// loading-dialog field dismissed above.
				case 11:// 注册成功
					String msgs = Html.fromHtml(
							"恭喜你,注册成功!<font color='red'>您的密码为手机号后四位</font>，请妥善保管好密码。").toString();
					final CustomPromptDialog dialog = new CustomPromptDialog(RegActivity.this, msgs);
					View.OnClickListener onclickListener=new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// The worker set islogin before posting this message, so it already
							// holds the auto-login result.
							if(islogin == 0){
								((SysApplication) getApplicationContext())
								.setLoginState("LOGINON");
								Intent intent = new Intent(
										RegActivity.this,
										UserInfoActivity.class);
								startActivity(intent);
							}else{
								LoginViewUtil.showLoginView(RegActivity.this,backListener);
							}
							// Only the confirm button closes the activity, on either path; the two
							// payment buttons leave it open.
							finish();
						}
					};
					View.OnClickListener rightOnclickListener=new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent it = new Intent(RegActivity.this, PayTypeActivity.class);
							it.putExtra("type", "CZ");
							startActivity(it);
						}
					};
					View.OnClickListener tOnclickListener=new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent it = new Intent(RegActivity.this, PayTypeActivity.class);
							it.putExtra("type", "VIP");
							startActivity(it);
						}
					};
					dialog.setLeftOnclickListener("确定", onclickListener);
					dialog.setRightOnclickListener("点击充值", rightOnclickListener);
					dialog.setTOnclickListener("开通VIP", tOnclickListener);
					dialog.show();
					break;
				case 404:// 网络异常
					WidgetTools
							.showToastShort(RegActivity.this,
									RegActivity.this
											.getString(R.string.msg_error_network));
					break;
				// Every unlisted code ends here, including -1 from an exception in either worker,
				// so a failed code request also shows this registration-failure text.
				default:
					WidgetTools.showToastShort(RegActivity.this,
							"非常抱歉,注册失败,请尽快联系客服");
					break;
				}
			}

		};
	}

	public void init() {
		loginBiz = new User(RegActivity.this);
		tvRemark.setText(Html.fromHtml("请您填写昵称、手机号，点击“获取验证码”按钮，之后您将会受到系统发送的验证码短信（<font color='red'>本条短信不产生费用</font>）。输入短信中的验证码后点击“提交”按钮，即可完成注册"));
	}

	public void findview() {
		editMobile = (EditText) findViewById(R.id.edit_mobile);// 手机号码
		editNickname = (EditText) findViewById(R.id.edit_nickname);// 昵称
		btnSubmit = (Button) findViewById(R.id.btn_submit);// 提交按钮
		btnSendcode = (Button) findViewById(R.id.lab_sendcode);// 发送验证码
		editCode = (EditText) findViewById(R.id.edit_code);// 验证码
		tvRemark = (TextView) findViewById(R.id.txt_remark);// 备注说明

	}

	// 添加事件处理器
	public void resListener() {
		btnSubmit.setOnClickListener(new RegOnClickListener());
		btnSendcode.setOnClickListener(new SendCodeOnClickListener());

	}

	// 注册
	private void regsiter(final String regmobile, final String regname,
			final String regcode) {
		// Kept in the field so the handler can dismiss it when the worker's message arrives.
		dialog = WidgetTools.createLoadingDialog(this, "正在提交注册信息");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					if (!Util.checkNetwork(RegActivity.this)) {
						msg.what = 404;
					} else {
						msg.what = loginBiz.register(regmobile, regname,
								regcode);
						// On success the worker logs in at once, using the number's tail as the
						// password. For an 11-digit number ending in 1234, substring(7) gives
						// 1234, the last four digits the success dialog names. A number shorter
						// than seven characters throws, and the catch turns the 11 into -1.
						if (msg.what == 11) {
							// 自动登录
							islogin = loginBiz.login(regmobile,
									regmobile.substring(7));
						}
					}
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				} finally {
					// Posting from finally means the handler runs, and the dialog closes, even
					// after an exception.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 获取注册验证码
	private void sendcode(final String regmobile) {
		dialog = WidgetTools.createLoadingDialog(this, "正在获取验证码");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					if (!Util.checkNetwork(RegActivity.this)) {
						// 网络不正常时处理
						msg.what = 404;
					} else {
						// The return value becomes the handler code unchanged; for example, 1
						// means sent and 2 means the number is already registered, per the
						// handler's cases.
						msg.what = loginBiz.regSendCode(regmobile);
					}
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobileProbe gets onResume and onPause, and EasyTracker gets onStart and onStop, so both
		// trackers see every lifecycle change.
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
