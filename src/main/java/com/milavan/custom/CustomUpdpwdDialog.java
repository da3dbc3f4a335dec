/*
 * Dialog for changing the user's password. It reuses the login layout: init sets the title,
 * loadLoginForm inflates three password fields into the middle area, and loadLoginButton adds
 * Submit and Cancel buttons to the bottom area. Submit checks the fields, shows a loading dialog
 * and runs User.updPwd on a worker thread. The worker posts the result code to the handler created
 * in onCreate. The handler closes the loading dialog and reports the outcome. On success, it also
 * stores the new password through SharedTools and closes this dialog.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comm.file.SharedTools;
import com.comm.user.User;
import com.comm.widget.WidgetTools;
import com.milavan.R;

/** 
 * 类: CustomUpdpwdDialog <br/> 
 */
public class CustomUpdpwdDialog extends Dialog {
	Context context;
	/**
	 * Loading dialog created on each submit; the handler dismisses it when the result arrives.
	 */
	Dialog dialog;
	TextView txt_title;
	
	LinearLayout mainLay;
	LinearLayout middleLay;
	LinearLayout buttomLay;
	EditText editPwd_old;
	EditText editPwd_new1;
	EditText editPwd_new2;
	Handler handler;
	User user;
	
	public CustomUpdpwdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		user = new User(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init and loadLoginForm look up and fill views of this layout, so they must run after
		// setContentView.
		setContentView(R.layout.login);
		init();
		this.loadLoginForm();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Closing the loading dialog first means it closes for every result code,
				// including codes the switch does not handle, which show no toast.
				dialog.dismiss();
				super.handleMessage(msg);
				
				switch (msg.what) {
					case 0://修改成功
						WidgetTools.showToastShort(context,"修改成功");
						// Only on success is the new password saved under "user"/"pwd", and the
						// dialog closed. On failure it stays open so the user can retry.
						SharedTools.save(context, "user", "pwd", editPwd_new1.getText().toString());
						dismiss();
						break;
					case -1://修改失败
						WidgetTools.showToastShort(context,"修改失败");
						break;
					case -2://用户不存在
						WidgetTools.showToastShort(context,"用户不存在");
						break;
					case -3://旧密码错误
						WidgetTools.showToastShort(context,"旧密码错误");
						break;
					case -4://新密码不一致
						WidgetTools.showToastShort(context,"新密码不一致");
						break;
				}
			}
			
		};
	}
	
	private void init(){
		middleLay = (LinearLayout) findViewById(R.id.dilog_middle);
		buttomLay = (LinearLayout) findViewById(R.id.dialog_buttom);
		txt_title = (TextView)findViewById(R.id.dialog_title);
		txt_title.setText(" 修改密码");
	}
	

	
	void loadLoginForm(){
		View view = getLayoutInflater().inflate(R.layout.updpwd_from, null);
		editPwd_old = (EditText)view.findViewById(R.id.edit_pwd_old);
		editPwd_new1 = (EditText)view.findViewById(R.id.edit_pwd_new1);
		editPwd_new2 = (EditText)view.findViewById(R.id.edit_pwd_new2);
		// The form must be added before loadLoginButton, which fills buttomLay, found by init.
		middleLay.addView(view);
		loadLoginButton();
	}
	
	/**
	 * 加载提交与取消按钮
	 */
	void loadLoginButton(){
		
		LinearLayout blay = new LinearLayout(context);
		LinearLayout.LayoutParams linelaylp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		blay.setLayoutParams(linelaylp);
		blay.setGravity(Gravity.CENTER);
		blay.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both buttons share one LayoutParams, so they get the same 5-pixel margins on every side.
		btnlp.setMargins(5, 5, 5, 5);
		
		Button btnSubmit = new Button(context);
		btnSubmit.setText(context.getResources().getText(R.string.btn_submit));
		btnSubmit.setLayoutParams(btnlp);
		btnSubmit.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_btn));
		btnSubmit.setOnClickListener(new SubmitOnClickListener());
		
		
		Button btnBack = new Button(context);
		btnBack.setText(context.getResources().getText(R.string.btn_cancel));
		btnBack.setLayoutParams(btnlp);
		btnBack.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_btn));
		btnBack.setOnClickListener(new BackOnClickListener());

		blay.addView(btnSubmit);
		blay.addView(btnBack);
		
		buttomLay.addView(blay);
	}
	

	
	/**
	 * 提交按钮监听事件
	 *
	 */
	private final class SubmitOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			final String pwd_old = editPwd_old.getText().toString();
			final String pwd_new1 = editPwd_new1.getText().toString();
			final String pwd_new2 = editPwd_new2.getText().toString();
			// Fields are checked in order old, new, confirm. The first empty one shows a toast and
			// stops the submit before any loading dialog or thread starts. Whether the two new
			// passwords match is left to updPwd (code -4).
			if(pwd_old==null||"".equals(pwd_old)){
				WidgetTools.showToastShort(context, "请输入您的旧密码");
				return;
			}
			if(pwd_new1==null||"".equals(pwd_new1)){
				WidgetTools.showToastShort(context, "请输入您的新密码");
				return;
			}
			if(pwd_new2==null||"".equals(pwd_new2)){
				WidgetTools.showToastShort(context, "请确认您的新密码");
				return;
			}
			dialog = WidgetTools.createLoadingDialog(context);
			dialog.show();
			// updPwd runs off the main thread. Its int result reaches the handler as msg.what and
			// is handled on the handler's thread.
			new Thread(new Runnable(){

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						msg.what = user.updPwd(pwd_old, pwd_new1, pwd_new2);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from updPwd is reported as -1, the same as a plain
						// failure.
						msg.what = -1;
					}finally{
						// Sending in finally ensures the handler always receives a message, so the
						// loading dialog is always dismissed.
						msg.sendToTarget();
					}
				}
				
			}).start();
		}
		
	}
	
	/**
	 * 返回按钮监听事件
	 *
	 */
	private final class BackOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	}
}
