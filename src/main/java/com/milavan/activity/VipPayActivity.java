/*
 * Lets the user pick one of five VIP price options and submits an order for it through the payment
 * service named by the launching intent's "type" extra. findView tags each price view with its
 * amount and routes every click to onClick. initData then collects those views into array_rmb and
 * reads the user ID and type. A price click sets the RMB and days fields, which the confirm button
 * later formats into the order; until a price is picked both stay 0 and confirm only shows a
 * toast.
 */
package com.milavan.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.milavan.biz.AlipayService;
import com.milavan.biz.ShengPayService;
import com.milavan.biz.SinaService;

import java.text.DecimalFormat;

public class VipPayActivity extends Activity implements View.OnClickListener {

	/**
	 * The five price views in display order; setTvBackground walks this array to highlight the
	 * chosen one.
	 */
	TextView[] array_rmb;

	TextView v_userID;
	TextView v_days;
	TextView v_rmb_5, v_rmb_10, v_rmb_28, v_rmb_55,v_rmb_96;
	Button v_back, v_sure;

	/**
	 * Read from the intent in initData; selects which service confirm submits to, and any value
	 * other than the three checked makes confirm do nothing after the network check.
	 */
	String type ;
	
	/**
	 * days holds the membership length matched to RMB in onClick; both start at 0 and only a price
	 * click changes them.
	 */
	int RMB,days;// 充值金额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		((SysApplication) getApplicationContext()).addPayViews(this);
		setContentView(R.layout.pay_vip);
		// findView must run before initData, because initData copies the view references findView
		// sets into array_rmb.
		findView();
		initData();
	}

	private void initData() {
		array_rmb=new TextView[5];
		array_rmb[0]=v_rmb_5;
		array_rmb[1]=v_rmb_10;
		array_rmb[2]=v_rmb_28;
		array_rmb[3]=v_rmb_55;
		array_rmb[4]=v_rmb_96;
		
		User user = new User(this);
		UserObj userObj = user.getUserInfo();
		v_userID.setText(userObj.userID);
		type = this.getIntent().getStringExtra("type");
	}

	private void findView() {
		v_back = (Button) findViewById(R.id.payvip_back);
		v_userID = (TextView) findViewById(R.id.payvip_userID);
		v_days = (TextView) findViewById(R.id.payvip_days);
		
		v_rmb_5 = (TextView) findViewById(R.id.payvip_rmb_5);
		// The tag carries the amount; onClick reads it back as text and parses it, so the tag, not
		// the view ID, decides the price.
		v_rmb_5.setTag(5);
		v_rmb_5.setOnClickListener(this);
		
		v_rmb_10 = (TextView) findViewById(R.id.payvip_rmb_10);
		v_rmb_10.setTag(10);
		v_rmb_10.setOnClickListener(this);
		
		v_rmb_28 = (TextView) findViewById(R.id.payvip_rmb_28);
		v_rmb_28.setTag(28);
		v_rmb_28.setOnClickListener(this);
		
		v_rmb_55 = (TextView) findViewById(R.id.payvip_rmb_55);
		// This view's tag is 54 rather than the 55 in its ID, and onClick maps 54 to 180 days, so
		// the tag and that mapping must change together.
		v_rmb_55.setTag(54);
		v_rmb_55.setOnClickListener(this);
		
		v_rmb_96 = (TextView) findViewById(R.id.payvip_rmb_96);
		v_rmb_96.setTag(96);
		v_rmb_96.setOnClickListener(this);
		
		v_sure = (Button) findViewById(R.id.payvip_btn_surevip);
		v_back.setOnClickListener(this);
		v_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payvip_rmb_5:
		case R.id.payvip_rmb_10:
		case R.id.payvip_rmb_28:
		case R.id.payvip_rmb_55:
		case R.id.payvip_rmb_96:
			// Example: tapping the view tagged 28 highlights it, sets RMB to 28 and days to 90.
			String tag=v.getTag().toString();
			setTvBackground(tag);
			RMB=Util.toInt(tag);
			
			// An amount other than the five listed keeps the previous days value.
			if(RMB==5)
				days=15;
			else if(RMB==10)
				days=30;
			else if(RMB==28)
				days=90;
			else if(RMB==54)
				days=180;
			else if(RMB==96)
				days=365;
			
			v_days.setText(RMB+" ");
			break;
		case R.id.payvip_btn_surevip:
			// Only a price click sets these two fields, and it always sets both, so both being 0
			// means nothing has been chosen yet.
			if(RMB==0&&days==0)
				WidgetTools.showToastShort(this, "请选择开通天数");
			else
			{
				if (Util.checkNetwork(this)) {
					if ("vip_alipay".equals(type)) { // 支付宝
						// Example: 28 is formatted as "28.00", and the order description starts
						// with that string followed by the day count.
						DecimalFormat df = new DecimalFormat("0.00");
						String RMBStr=df.format(RMB);
						
						String body = RMBStr + "元开通"+days+"天";
						Util.log("VipPayActivity", "RMBSTR="+RMBStr);
						// The day count goes in as a string along with the tag matching this type;
						// submitOrder on the service object carries the order on from here.
						AlipayService aliservice = new AlipayService(this, "", RMBStr, "VIP", body, String.valueOf(days), "vip_alipay");
						aliservice.submitOrder();
					}
					else if ("vip_sina".equals(type)) { // 新浪支付
						DecimalFormat df = new DecimalFormat("0.00");
						String RMBStr=df.format(RMB);
						
						String body = RMBStr + "元开通"+days+"天";
						Util.log("CZPayActivity", "RMBSTR="+RMBStr);
						// This branch and the next also read a sub-type extra from the launching
						// intent and pass it on; getStringExtra gives null if the caller did not
						// set it.
						String payType=this.getIntent().getStringExtra("payType");
						SinaService aliservice = new SinaService(this, "", RMBStr, "VIP", body, String.valueOf(days), "vip_sina", payType);
						aliservice.submitOrder();
					}
					else if ("vip_shengpay".equals(type)) { // 盛付通支付
						DecimalFormat df = new DecimalFormat("0.00");
						String RMBStr=df.format(RMB);
						
						String body = RMBStr + "元开通"+days+"天";
						Util.log("VipPayActivity", "RMBSTR="+RMBStr);
						String ShengpayType=this.getIntent().getStringExtra("ShengpayType");
						ShengPayService aliservice = new ShengPayService(this, "", RMBStr, "VIP", body, String.valueOf(days), "vip_shengpay",ShengpayType);
						aliservice.submitOrder();
					}
				} else {
					WidgetTools.showToastShort(this, "请检查网络连接");
				}
			}
			break;
		case R.id.payvip_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Gives only the view whose tag text equals tag the selected background and red text, and
	 * resets every other view to the default look, so one price appears chosen.
	 */
	private void setTvBackground(String tag)
	{
		// Returns without change if initData has not built the array yet.
		if(array_rmb==null)
			return;
		for(int i=0;i<array_rmb.length;i++)
		{
			if(tag.equals(array_rmb[i].getTag().toString()))
			{
				array_rmb[i].setBackgroundResource(R.drawable.cz_seled);
				array_rmb[i].setTextColor(getResources().getColor(R.color.red));
			}
			else
			{
				array_rmb[i].setBackgroundResource(R.drawable.add_sort_btn);
				array_rmb[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Resume and pause are reported to MobileProbe, and start and stop to EasyTracker, so this
	 * screen's sessions are tracked.
	 */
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
