/*
 * Lets the user edit profile fields and a birthday, then saves them both locally and through a
 * server update. init loads the stored UserObj into the form, setUserParam copies the form back
 * into that same object, and save persists it with saveUser before running updPerson on a worker
 * thread. The result code reaches the handler field, which shows a toast for each known code and
 * closes the screen only on success. Pressing back copies the form, compares it with the stored
 * user and asks whether to save when they differ.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.custom.CustomPromptDialog;

import java.util.Calendar;

public class UserUpdActivity extends Activity implements View.OnClickListener {
	EditText ed_name,ed_city,ed_address,ed_xueli,ed_qq,ed_email;
	RadioGroup rg_sex;
	RadioButton radio_man,radio_woman;
	TextView tv_birthday;
	Button btn_save;
	UserObj userObj;
	User userBiz;
	Context context;
	/**
	 * Codes the handler maps to toasts; save posts whatever updPerson returns, and 1001 to 1006
	 * each match one field's length or format message. Any code not listed here shows nothing.
	 */
	public static final int CODE_SAVE_SUCC = 0;
	public static final int CODE_SAVE_ERROR = -1;
	public static final int CODE_NAME_ERROR = 1001;
	public static final int CODE_CITY_ERROR = 1002;
	public static final int CODE_ADDRESS_ERROR = 1003;
	public static final int CODE_EDUCATION_ERROR = 1004;
	public static final int CODE_QQ_ERROR = 1005;
	public static final int CODE_EMAIL_ERROR = 1006;
	private int mYear; 
    /**
     * The month is zero-based, matching Calendar and DatePicker, and is shifted by one only when
     * parsed or displayed.
     */
    private int mMonth; 
    private int mDay; 
    private static final int DATE_DIALOG_ID = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication)this.getApplicationContext();
		app.addActivity(this);
		setContentView(R.layout.account_upd);
		findview();
		init();
	}
	
	void findview(){
		ed_name = (EditText)findViewById(R.id.edit_name);
		 rg_sex = (RadioGroup)findViewById(R.id.rg_sex);
		 ed_city = (EditText)findViewById(R.id.edit_city);
		 ed_address = (EditText)findViewById(R.id.edit_address);
		 tv_birthday = (TextView)findViewById(R.id.txt_upd_birthday);
		 ed_xueli = (EditText)findViewById(R.id.edit_xueli);
		 ed_qq = (EditText)findViewById(R.id.edit_qq);
		 ed_email = (EditText)findViewById(R.id.edit_email);
		 btn_save = (Button)findViewById(R.id.btn_account_save);
		 radio_man = (RadioButton)findViewById(R.id.radio_man);
		 radio_woman = (RadioButton)findViewById(R.id.radio_woman);
		 btn_save.setOnClickListener(this);
		 LinearLayout linear_birthday = (LinearLayout)findViewById(R.id.linear_birthday);
		 linear_birthday.setOnClickListener(this);
	}
	
	
	void init(){
		this.context = this;
		userBiz = new User(context);
		userObj = userBiz.getUserInfo();
		if(userObj !=null){
			setEditText(ed_name, userObj.nickName, this.getResources().getString(R.string.account_hint_nickname));
			// Anything other than the exact string "男", including null or empty, checks the woman
			// button.
			if("男".equals(userObj.sex))
				radio_man.setChecked(true);
			else
				radio_woman.setChecked(true);
			setEditText(ed_city, userObj.city, this.getResources().getString(R.string.account_hint_city));
			setEditText(ed_address, userObj.address, this.getResources().getString(R.string.account_hint_address));
			setEditText(ed_xueli, userObj.education, this.getResources().getString(R.string.account_hint_education));
			setEditText(ed_qq, userObj.qq, this.getResources().getString(R.string.account_hint_qq));
			setEditText(ed_email, userObj.email, this.getResources().getString(R.string.account_hint_email));
			setBirthday(userObj.birthday);
		}
	}
	private void setEditText(EditText edit,String value,String defmsg){	
		// A stored value becomes real text; an empty or null one leaves the field blank with a
		// hint, so setUserParam reads back an empty string rather than the hint.
		if(!"".equals(value)&&value!=null){
			edit.setText(value);
		}else{
			edit.setHint(defmsg);
		}
	}
	private void setBirthday(String date){
		// Only a 10-character string is parsed, split on "-". For "1990-05-07" this gives year
		// 1990, month 5 stored as 4, and day 7. Any other input falls back to today's date.
		if(!"".equals(date)&&date!=null&&date.length()==10){
			String []temp = date.split("-");
			this.mYear = Util.toInt(temp[0]);
			this.mMonth = Util.toInt(temp[1]);
			this.mMonth=this.mMonth-1;
			this.mDay = Util.toInt(temp[2]);
		}else{
			Calendar c = Calendar.getInstance();
			this.mYear = c.get(Calendar.YEAR);
			this.mMonth = c.get(Calendar.MONTH);
			this.mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		this.updateDateDisplay();
	}
	private void updateDateDisplay(){
		// Adds one back to the month and zero-pads month and day, so year 1990, month 4, day 7
		// prints as 1990-05-07. That is the same shape setBirthday parses and setUserParam saves.
		this.tv_birthday.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay));
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                		int monthOfYear, int dayOfMonth) {
                	// Stores the picked date, whose month is already zero-based, and repaints the
                	// text view that setUserParam later reads.
                	UserUpdActivity.this.mYear = year;
                	UserUpdActivity.this.mMonth = monthOfYear;
                	UserUpdActivity.this.mDay = dayOfMonth;
                	updateDateDisplay();
                }
            };
	@Override 
    protected Dialog onCreateDialog(int id) { 
        Dialog dialog = null;  
        switch (id) { 
        // showDialog calls this only when the dialog is first built; later shows reuse it.
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
            break; 
        } 
        return dialog; 
    } 
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) { 
        switch (id) { 
        case DATE_DIALOG_ID: 
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay); 
            break; 
        } 
    }
	private void setUserParam(){		
		// Writes into the same userObj loaded by init, replacing each field with the form's
		// current text.
		userObj.nickName = ed_name.getText().toString();
		// If neither button is checked, sex keeps its previous value.
		if(radio_man.isChecked())
			userObj.sex = "男";
		else if(radio_woman.isChecked())
			userObj.sex = "女";
		userObj.city = ed_city.getText().toString();
		userObj.address = ed_address.getText().toString();
		userObj.birthday = tv_birthday.getText().toString();
		userObj.education = ed_xueli.getText().toString();
		userObj.qq = ed_qq.getText().toString();
		userObj.email = ed_email.getText().toString();
	}
	private void save(){
		// Stored locally first, on the calling thread, before the server call starts.
		userBiz.saveUser(userObj);
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// updPerson's return value is posted unchanged; an exception becomes
					// CODE_SAVE_ERROR.
					msg.what = userBiz.updPerson(userObj);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = CODE_SAVE_ERROR;
				} finally{
					// Sent in finally so a result always reaches the handler, which obtainMessage
					// already set as the target.
					msg.sendToTarget();
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.linear_birthday:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_account_save:
			// With no network the form is neither copied nor saved; the local code 404 makes the
			// handler show the network error text.
			if(!Util.checkNetwork(context)){
				Message msg = handler.obtainMessage();
				msg.what=404;
				msg.sendToTarget();
			}else{
				setUserParam();
				this.save();
			}
			break;
		}
	}
	
	/**
	 * Built as the activity is constructed on the UI thread, so results posted by the save worker
	 * thread are handled there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CODE_SAVE_SUCC:
				WidgetTools.showToastShort(context, "保存成功");
				// Only success closes the screen; every error code leaves the form open for
				// correction.
				UserUpdActivity.this.finish();
				break;
			case CODE_SAVE_ERROR:
				WidgetTools.showToastShort(context, "保存失败");
				break;
			case CODE_CITY_ERROR:
				WidgetTools.showToastShort(context, "城市名称不能超过30位字符");
				break;
			case CODE_ADDRESS_ERROR:
				WidgetTools.showToastShort(context, "地址名称不能超过100位字符");
				break;
			case CODE_EDUCATION_ERROR:
				WidgetTools.showToastShort(context, "学历名称不能超过20位字符");
				break;
			case CODE_QQ_ERROR:
				WidgetTools.showToastShort(context, "qq格式不正确");
				break;
			case CODE_EMAIL_ERROR:
				WidgetTools.showToastShort(context, "Email格式不正确");
				break;
			case CODE_NAME_ERROR:
				WidgetTools.showToastShort(context, "昵称不能超过20位字符");
				break;
			case 404:
				WidgetTools.showToastShort(context,context.getString(R.string.msg_error_network));
				break;
			}
		}
	};
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Copies the form into userObj, then compares it with a fresh getUserInfo result
			// through UserObj.equals.
			setUserParam();
			UserObj userOld = userBiz.getUserInfo();
			if(!userOld.equals(userObj)){
				final CustomPromptDialog dialog = new CustomPromptDialog(context,"内容已发生修改，是否保存");
				dialog.setLeftOnclickListener("保存", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving does not finish the screen here; it closes when the handler
						// receives the success code.
						UserUpdActivity.this.save();
						dialog.dismiss();
					}
				});
				dialog.setRightOnclickListener("取消", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancel closes the screen without saving, discarding the edits.
						UserUpdActivity.this.finish();
						dialog.dismiss();
					}
				});
				dialog.show();
				// 等待用户在对话框中选择，不直接关闭页面
				return true;
			}
		}
		// Unchanged data and all other keys get default handling, so back closes the screen at
		// once.
		return super.onKeyDown(keyCode, event);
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
