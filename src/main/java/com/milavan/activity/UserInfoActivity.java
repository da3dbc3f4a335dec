/*
 * Shows the signed-in user's profile, balance and VIP status. It also lets the user refresh that
 * data from the server, open payment, account and other screens, change the password or log out.
 * onCreate binds the views, builds a User helper, paints the stored UserObj and wires the buttons.
 * It then creates the Handler before payBack may start a refresh. refresh runs login on a worker
 * thread behind a loading dialog and posts the result code to that Handler, which dismisses the
 * dialog and, on code 0, repaints from the stored user data.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.custom.CustomUpdpwdDialog;

public class UserInfoActivity extends Activity {
	UserObj userObj;
	User loginBiz;
	TextView info_username,info_userid,info_viptype,info_money;
	Button btn_chongzhi,btn_vip,btn_exitlogin,btn_refreshinfo;
	Button btn_word,btn_updpwd,btn_account;
	Dialog dialog;
	/**
	 * Holds the "refresh" intent extra; only the exact string "true" starts an automatic refresh
	 * while the activity is being created.
	 */
	String refresh;
	Handler handler = null;
	TextView info_money_mark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication)this.getApplicationContext();
		app.addActivity(this);
		app.addPayViews(this);
		setContentView(R.layout.userinfo);
		findview();
		init();
		userinfo();
		resListener();
		// Created before payBack runs, because the worker thread started by refresh posts to this
		// Handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// dialog is always the loading dialog from refresh, the only sender to this
				// Handler, so it is set by the time a message arrives.
				dialog.dismiss();
				// Code 0 means the login call succeeded and -2 means no network; any other value,
				// including -1 from an exception, counts as failure.
				if(msg.what==0){
					WidgetTools.showToastShort(getApplicationContext(),"用户资料更新成功");
					userinfo();				
				}else if(msg.what==-2){
					WidgetTools.showToastShort(getApplicationContext(),"请检查网络是否可用");
				}else{
					WidgetTools.showToastShort(getApplicationContext(),"更新资料失败");
				}
			}
		};
		payBack();
	}
	public void init(){
		loginBiz = new User(this);
	}
	void payBack(){
		refresh = this.getIntent().getStringExtra("refresh");
		// Comparing from the literal keeps a missing extra, which yields null, on the no-refresh
		// path; userObj is already loaded by userinfo at this point.
		if("true".equals(refresh)){
			refresh(userObj.mobile,userObj.pwd);
		}
	}
	public void findview(){
		info_username =(TextView)this.findViewById(R.id.info_username);
		info_viptype = (TextView)this.findViewById(R.id.info_viptype);
		info_money = (TextView)this.findViewById(R.id.info_money);
		info_userid = (TextView)this.findViewById(R.id.info_userid);
		btn_chongzhi = (Button)this.findViewById(R.id.btn_chongzhi);
		btn_vip = (Button)this.findViewById(R.id.btn_vip);
		btn_exitlogin = (Button)this.findViewById(R.id.btn_exitlogin);
		btn_refreshinfo=(Button)this.findViewById(R.id.btn_refreshinfo);
		btn_word = (Button)this.findViewById(R.id.btn_word);
		btn_updpwd = (Button) this.findViewById(R.id.btn_updpwd);
		btn_account = (Button) this.findViewById(R.id.btn_account);
		this.info_money_mark = (TextView)this.findViewById(R.id.info_money_mark);
	}
	private void userinfo(){
		 // Reloads from the User helper each time, so after a successful refresh the screen shows
		 // whatever the login stored.
		 userObj = loginBiz.getUserInfo();
		info_userid.setText(userObj.userID);
		info_money.setText(userObj.money+userObj.jmoney+"");	//两个金额合在一起显示
		Util.log("UserInfoActivity", "money="+userObj.money+",jhmoney="+userObj.jmoney);
		// An empty or null nickname falls back to the user ID; the empty check is null-safe
		// because it calls equals on the literal.
		if(!"".equals(userObj.nickName)&&null != userObj.nickName)
			info_username.setText(userObj.nickName);
		else
			info_username.setText(userObj.userID);
		int vipstate = userObj.vipstate;
		// Any positive vipstate shows the remaining days and -2 shows expired; 0, -1 and every
		// other value show an ordinary member.
		if(vipstate>0){
			info_viptype.setText("VIP用户,剩余天数："+userObj.days+"天");
		}else if(vipstate == -2){
			info_viptype.setText("VIP用户,已到期");
		}else{
			info_viptype.setText("普通会员");
		}
	}
	public void resListener(){
		btn_chongzhi.setOnClickListener(new ChongOnClickListener());
		btn_vip.setOnClickListener(new VipOnClickListener());
		btn_exitlogin.setOnClickListener(new ExitLoginClickListener());
		btn_refreshinfo.setOnClickListener(new RefreshOnclickListener());
		btn_word.setOnClickListener(new WordOnclickListener());
		btn_updpwd.setOnClickListener(new PwdOnclickListener());
		btn_account.setOnClickListener(new AccountOnclickListener());
	}
	
	private final class ChongOnClickListener implements View.OnClickListener{
		public void onClick(View v){
			Intent i = new Intent(UserInfoActivity.this, PayTypeActivity.class);
			// The recharge and VIP buttons open the same payment screen and differ only in this
			// type extra.
			i.putExtra("type", "CZ");
			startActivity(i);
		}
	}
	private final class VipOnClickListener implements View.OnClickListener{
		public void onClick(View v){
			Intent i = new Intent(UserInfoActivity.this, PayTypeActivity.class);
			i.putExtra("type", "VIP");
			startActivity(i);
		}
	}    	
	private final class ExitLoginClickListener implements View.OnClickListener{
		public void onClick(View v){
			loginBiz.activateLogin();
			   UserInfoActivity.this.finish();
		}
	}    	
	private final class RefreshOnclickListener implements View.OnClickListener{
		public void onClick(View v){
			// The mobile comes from the cached userObj, but the password is read through a fresh
			// getUserInfo call.
			refresh(userObj.mobile,loginBiz.getUserInfo().pwd);
		}
	}
	
	private final class WordOnclickListener implements View.OnClickListener{
		public void onClick(View v){
			UserInfoActivity.this.startActivity(new Intent(UserInfoActivity.this,WordActivity.class));
		}
	}
	private final class PwdOnclickListener implements View.OnClickListener{
		public void onClick(View v){
			CustomUpdpwdDialog customUpdpwdDialog = new CustomUpdpwdDialog(UserInfoActivity.this,R.style.Theme_Custom_dialog);
			customUpdpwdDialog.show();
		}
	}
	private final class AccountOnclickListener implements View.OnClickListener{
		public void onClick(View v){
			UserInfoActivity.this.startActivity(new Intent(UserInfoActivity.this,UserDetailActivity.class));
		}
	}
	public void refresh(final String mobile,final String pwd){
		dialog = WidgetTools.createLoadingDialog(UserInfoActivity.this, "正在更新用户信息,请稍后...");
		dialog.show();
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					if(!Util.checkNetwork(UserInfoActivity.this)){
						msg.what = -2;
					}else{
						// The login result becomes the message code unchanged; resfeshJhUser runs
						// after login whatever that code is.
						msg.what = loginBiz.login(mobile, pwd);
						loginBiz.resfeshJhUser();
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what = -1;
				}finally{
					// Sent in finally so the loading dialog is dismissed on every path, including
					// after an exception.
					handler.sendMessage(msg);
				}
			}
		}.start();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobileProbe and Google Analytics hooks are paired: resume with pause, start with stop.
		MobileProbe.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	//Google Analytics 页面统计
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
