/*
 * Shows the stored user's profile fields and offers a button that opens UserUpdActivity for
 * editing. The fields are filled in onResume rather than onCreate, so coming back from the edit
 * screen re-reads the profile and shows the new values. Each empty or missing value is replaced by
 * a prompt asking the user to fill it in.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

public class UserDetailActivity extends Activity implements View.OnClickListener{
	TextView tv_userId,tv_name,tv_sex,tv_city,tv_address,tv_birthday,tv_xueli,tv_qq,tv_email;
	Button btn_update;
	Context context;
	ScrollView svaccount;
	UserObj userObj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.account);
		findview();
		
	}
	void findview(){
		tv_userId = (TextView)findViewById(R.id.txt_lab_userid);
		tv_name = (TextView)findViewById(R.id.txt_lab_username);
		tv_sex = (TextView)findViewById(R.id.txt_lab_sex);
		tv_city  = (TextView)findViewById(R.id.txt_lab_city);
		tv_address  = (TextView)findViewById(R.id.txt_lab_address);
		tv_birthday  = (TextView)findViewById(R.id.txt_lab_birthday);
		tv_xueli  = (TextView)findViewById(R.id.txt_lab_xueli);
		tv_qq = (TextView)findViewById(R.id.txt_lab_qq);
		tv_email = (TextView)findViewById(R.id.txt_lab_email);
		btn_update = (Button)findViewById(R.id.btn_account_update);
		svaccount = (ScrollView)findViewById(R.id.sv_account);
		btn_update.setOnClickListener(this);
		
	}
	void init(){
		context = this;
		// Reads the profile again on every resume. When getUserInfo returns null, the labels keep
		// whatever text they already had.
		userObj = new User(context).getUserInfo();
		
		if(userObj != null){
			// The ID gets an empty prompt, so a missing ID leaves its label blank.
			setText(tv_userId,userObj.userID,"");
			setText(tv_name,userObj.nickName,"请填写您的昵称");
			setText(tv_sex,userObj.sex,"请填写您的性别");
			setText(tv_city,userObj.city,"请填写您的城市");
			setText(tv_address,userObj.address,"请填写您的住址");
			setText(tv_birthday,userObj.birthday,"请填写您的生日");
			setText(tv_xueli,userObj.education,"请填写您的学历");
			setText(tv_qq,userObj.qq,"请填写您的QQ号码");
			setText(tv_email,userObj.email,"请填写您常用邮箱");
		}//end if
	}
	private void setText(TextView tv,String value,String defmsg){
		// A null value gets the prompt too: "".equals(null) returns false without throwing, and
		// then value==null is checked.
		if("".equals(value) || value==null)
			tv.setText(defmsg);
		else
			tv.setText(value);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_account_update:
			startActivity(new Intent(UserDetailActivity.this,UserUpdActivity.class));
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
		init();
		// Posted to the view's queue so it runs after the new text is set, putting the scroll back
		// at the top each time the screen resumes.
		svaccount.post(new Runnable() {
			public void run() {
				svaccount.smoothScrollTo(0, 0);
			}
		});
		MobileProbe.onResume(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	//GA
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
