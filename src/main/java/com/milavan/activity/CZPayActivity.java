/*
 * Top-up screen: the user picks one of six fixed yuan amounts or types one, sees it converted at
 * 100 文 per yuan, and confirms to submit an order through the service chosen by the "type" extra.
 * The RMB and money fields are shared by the preset clicks and the text watcher, so whichever
 * acted last decides the amount. On confirm, RMB is formatted with two decimals and handed to
 * AlipayService, SinaService or ShengPayService, along with a body text. The activity is
 * registered through addPayViews as well as addActivity, and AlipayPayActivity calls clearPayViews
 * when it leaves after a payment.
 */
package com.milavan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.AlipayService;
import com.milavan.biz.ShengPayService;
import com.milavan.biz.SinaService;

import java.text.DecimalFormat;

public class CZPayActivity extends Activity implements View.OnClickListener {

	Button v_back ;
	TextView v_userID ;
	TextView v_money;
	TextView v_rmb_1 ;
	TextView v_rmb_2 ;
	TextView v_rmb_3 ;
	TextView v_rmb_5 ;
	TextView v_rmb_8 ;
	TextView v_rmb_10 ;
	EditText v_in_money ;
	Button v_sure_cz ;
	TextView v_remark ;
	
	/**
	 * RMB is a whole number of yuan and money is always RMB*100; both stay 0 until a choice is
	 * made, and confirm refuses to go on while either is 0.
	 */
	int RMB ;
	int money ;
	String type ;
	TextView[] array_rmb ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(this);
		((SysApplication)getApplicationContext()).addPayViews(this);
		setContentView(R.layout.pay_cz);
		
		findView();
		initData();
	}
	
	private void initData(){
		// The array holds the six preset views so setTvBackground can highlight one and reset the
		// rest; their Integer tags are set in findView.
		array_rmb = new TextView[6];
		array_rmb[0] = v_rmb_1 ;
		array_rmb[1] = v_rmb_2 ;
		array_rmb[2] = v_rmb_3 ;
		array_rmb[3] = v_rmb_5 ;
		array_rmb[4] = v_rmb_8 ;
		array_rmb[5] = v_rmb_10 ;
		
		User user=new User(this);
		UserObj userObj=user.getUserInfo();
		v_userID.setText(userObj.userID);
		// The rate shown here is built from the literals 1 and 100 and must match the RMB*100 used
		// in onClick and in the watcher.
		v_remark.setText(Html.fromHtml("注：<font color='red' >"+1+"元="+100+"文</font>"));
		//接收充值类型
		type=this.getIntent().getExtras().getString("type");
	}
	
	private void findView(){
		v_back = (Button)findViewById(R.id.paycz_back);
		
		v_userID = (TextView)findViewById(R.id.paycz_userID);
		v_money = (TextView)findViewById(R.id.paycz_money);
		v_rmb_1 = (TextView)findViewById(R.id.paycz_rmb_1);
		// Each preset's tag holds its yuan amount as an Integer; onClick parses its string form,
		// and setTvBackground compares against it.
		v_rmb_1.setTag(1);
		v_rmb_1.setOnClickListener(this);
		v_rmb_2 = (TextView)findViewById(R.id.paycz_rmb_2);
		v_rmb_2.setTag(2);
		v_rmb_2.setOnClickListener(this);
		v_rmb_3 = (TextView)findViewById(R.id.paycz_rmb_3);
		v_rmb_3.setTag(3);
		v_rmb_3.setOnClickListener(this);
		v_rmb_5 = (TextView)findViewById(R.id.paycz_rmb_5);
		v_rmb_5.setTag(5);
		v_rmb_5.setOnClickListener(this);
		v_rmb_8 = (TextView)findViewById(R.id.paycz_rmb_8);
		v_rmb_8.setTag(8);
		v_rmb_8.setOnClickListener(this);
		v_rmb_10 = (TextView)findViewById(R.id.paycz_rmb_10);
		v_rmb_10.setTag(10);
		v_rmb_10.setOnClickListener(this);
		v_in_money = (EditText)findViewById(R.id.paycz_rmb_other);
		v_in_money.addTextChangedListener(new EditTextWatcher());
		v_sure_cz = (Button)findViewById(R.id.paycz_btn_surecz);
		v_remark = (TextView)findViewById(R.id.paycz_remark);
		
		v_back.setOnClickListener(this);
		v_sure_cz.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.paycz_back:
			finish();
			break;
		case R.id.paycz_rmb_1:
		case R.id.paycz_rmb_2:
		case R.id.paycz_rmb_3:
		case R.id.paycz_rmb_5:
		case R.id.paycz_rmb_8:
		case R.id.paycz_rmb_10:
			String tag = v.getTag().toString();
			// Clearing the box fires EditTextWatcher, which resets every highlight and recomputes
			// RMB from the empty text, so the highlight and amounts must be set after this line or
			// they would be overwritten. For example, tapping the 5 view ends with RMB 5, money
			// 500 and the label "500 ".
			v_in_money.setText("");
			setTvBackground(tag) ;
			RMB = Util.toInt(tag);//得到充值的人民币金额
			money = RMB*100 ;//充值的文数
			v_money.setText(money+" ");
			break;
		case R.id.paycz_btn_surecz:
			if(RMB == 0 || money == 0){
				WidgetTools.showToastShort(this,"请输入或选择充值金额");
				return;
			}
			if(Util.checkNetwork(this)){
				// If type matches none of the three values, confirm does nothing after the network
				// check.
				if("cz_alipay".equals(type)){//支付宝信息,并提交订单信息
					// For RMB 5 this gives RMBStr "5.00" and kbody "5.00元充值500文"; the 文 count goes
					// to the service as a string.
					DecimalFormat df=new DecimalFormat("0.00");//格式化小数有两位
					String RMBStr=df.format(RMB);//返回的是String类型的
					String kbody=RMBStr+"元充值"+money+"文";
					Util.log("CZPayActivity", "RMBSTR="+RMBStr);
					new AlipayService(this, String.valueOf(money), RMBStr, "充值", kbody, "0", "cz_alipay")
							.submitOrder();
					
				} else if("cz_sina".equals(type)){//新浪支付信息
					DecimalFormat df=new DecimalFormat("0.00");//格式化小数有两位
					String RMBStr=df.format(RMB);//返回的是String类型的
					String kbody=RMBStr+"元充值"+money+"文";
					Util.log("CZPayActivity", "RMBSTR="+RMBStr);
					// payType is passed through from the intent that opened this screen;
					// getStringExtra gives null if the extra is absent.
					String payType = this.getIntent().getStringExtra("payType");
					new SinaService(this, String.valueOf(money), RMBStr, "充值", kbody, "0", "cz_sina", payType)
							.submitOrder();
				}
				else if("cz_shengpay".equals(type)){//盛付通支付信息
					DecimalFormat df=new DecimalFormat("0.00");//格式化小数有两位
					String RMBStr=df.format(RMB);//返回的是String类型的
					String kbody=RMBStr+"元充值"+money+"文";
					Util.log("CZPayActivity", "RMBSTR="+RMBStr);
					// This works like the cz_sina branch, but reads the ShengpayType extra
					// instead.
					String ShengpayType = this.getIntent().getStringExtra("ShengpayType");
					new ShengPayService(this, String.valueOf(money), RMBStr, "充值", kbody, "0", "cz_shengpay", ShengpayType)
							.submitOrder();
				}
			} else {
				WidgetTools.showToastShort(this,"请检查网络连接");
			}
			break;
		}
	}
	
	/**
	 * Views whose tag string equals tag get the selected look and the rest the normal one; passing
	 * "" matches none, so every preset is reset.
	 */
	private void setTvBackground(String tag){
		if(array_rmb != null){
			for(int i=0;i<array_rmb.length;i++){
				Util.log("CZPayActivity", "tag="+tag+"##tag2="+array_rmb[i].getTag());
				if(tag.equals(array_rmb[i].getTag().toString())  ){
					array_rmb[i].setBackgroundResource(R.drawable.cz_seled);
					array_rmb[i].setTextColor(getResources().getColor(R.color.red));
				}else{
					array_rmb[i].setBackgroundResource(R.drawable.add_sort_btn);
					array_rmb[i].setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
	}
	
	private final class EditTextWatcher implements TextWatcher {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setTvBackground("") ;
			
			// A lone "0" is wiped, so a typed amount can never start with zero.
			if(v_in_money.getText().length() == 1 && "0".equals(v_in_money.getText().toString()) ){
				v_in_money.setText("");
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
			if(v_in_money.getText() != null){
				// A typed amount overrides any preset, e.g. "12" gives RMB 12 and money 1200.
				RMB = Util.toInt(v_in_money.getText().toString());//得到充值的人民币金额
				money = RMB*100 ;//充值的文数
				v_money.setText(money+" ");
			}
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
