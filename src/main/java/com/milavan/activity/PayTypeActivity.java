/*
 * Lets the user choose a payment method for a recharge ("CZ") or a VIP term ("VIP"), taken from
 * the "type" extra. findview sets up the option views, tags and channel-based visibility, init
 * sets the title, and resListener attaches a listener to each option. Each listener maps the mode
 * and option to a target activity and a type extra such as "cz_alipay", passing the view tag
 * through where the target needs it. The activity registers itself with SysApplication as a
 * payment view, so later screens can close it once payment succeeds.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.MessageCenter;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PayTypeActivity extends Activity {

	TextView tv_title,txtSign;
	Button tv_back;
	View v_alipay, v_sms, v_sinapay, v_shengpay, v_sinapaybank, v_shengpaycard, v_mm;
	/**
	 * Expected to be "CZ" or "VIP"; any other value makes most listeners do nothing.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		((SysApplication) getApplicationContext()).addPayViews(this);
		setContentView(R.layout.pay_type);
		findview();
		init();
		resListener();
	}

	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		// Any other type leaves the title from the layout.
		if ("CZ".equals(type)) {
			tv_title.setText("充值");
		} else if ("VIP".equals(type)) {
			tv_title.setText("开通/续费VIP");
		}
	}

	public void findview() {
		tv_title = (TextView) findViewById(R.id.paytype_title);
		tv_back = (Button) findViewById(R.id.paytype_back);
		v_alipay = findViewById(R.id.paytype_alipay);
		v_sms = findViewById(R.id.paytype_sms);
		v_sinapay = findViewById(R.id.paytype_sinapay);
		v_shengpay = findViewById(R.id.paytype_shengpay);
		v_sinapaybank = findViewById(R.id.paytype_sinapaybank);
		v_shengpaycard = findViewById(R.id.paytype_shengpayCard);
		v_mm = findViewById(R.id.paytype_mm);

		// Tags are read back in the listeners and forwarded unchanged as intent extras.
		v_sinapay.setTag("30");
		v_sinapaybank.setTag("10");
		v_shengpay.setTag("PT005");
		v_shengpaycard.setTag("PT018,PT020");
		
		txtSign=(TextView) findViewById(R.id.paytype_sign);
		txtSign.setText(Util.getSoftSign());

		// 设置显示状态
		v_sms.setVisibility(android.view.View.GONE);
		v_sinapay.setVisibility(android.view.View.GONE);
		v_sinapaybank.setVisibility(android.view.View.GONE);
		// MessageCenter.SOFT picks which of the mm, alipay and shengpay options appear; any other
		// value keeps their layout visibility.
		if (MessageCenter.SOFT.equals("wap")) {
			v_mm.setVisibility(android.view.View.VISIBLE);
			v_alipay.setVisibility(android.view.View.VISIBLE);
			v_shengpay.setVisibility(android.view.View.VISIBLE);
			v_shengpaycard.setVisibility(android.view.View.VISIBLE);
		} else if (MessageCenter.SOFT.equals("360")) {
			v_mm.setVisibility(android.view.View.GONE);
			v_alipay.setVisibility(android.view.View.VISIBLE);
			v_shengpay.setVisibility(android.view.View.VISIBLE);
			v_shengpaycard.setVisibility(android.view.View.VISIBLE);
		} else if (MessageCenter.SOFT.equals("91")) {
			v_mm.setVisibility(android.view.View.GONE);
			v_alipay.setVisibility(android.view.View.VISIBLE);
			v_shengpay.setVisibility(android.view.View.VISIBLE);
			v_shengpaycard.setVisibility(android.view.View.VISIBLE);
		} else if (MessageCenter.SOFT.equals("移动MM")) {
			v_mm.setVisibility(android.view.View.VISIBLE);
			v_alipay.setVisibility(android.view.View.GONE);
			v_shengpay.setVisibility(android.view.View.GONE);
			v_shengpaycard.setVisibility(android.view.View.GONE);
		}
	}

	public void resListener() {
		// One listener class serves the two shengpay views and one serves the two sina views; the
		// view tag is what tells the two apart.
		v_alipay.setOnClickListener(new AlipayOnClickListener());
		v_sms.setOnClickListener(new SmsOnclickListener());
		v_sinapay.setOnClickListener(new SinaOnClickListener());
		v_shengpay.setOnClickListener(new ShengpayOnclickListener());
		tv_back.setOnClickListener(new BackListener());
		v_sinapaybank.setOnClickListener(new SinaOnClickListener());
		v_shengpaycard.setOnClickListener(new ShengpayOnclickListener());
		v_mm.setOnClickListener(new MMOnclickListener());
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

	private final class MMOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike the other listeners, this one starts PayMMActivity even when type matches
			// neither mode, just without a type extra.
			Intent intent = new Intent(PayTypeActivity.this, PayMMActivity.class);
			if ("CZ".equals(type)) {
				intent.putExtra("type", "cz_mm");
			} else if ("VIP".equals(type)) {
				intent.putExtra("type", "vip_mm");
			}
			PayTypeActivity.this.startActivity(intent);
		}
	}

	private final class AlipayOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The intent stays null for an unknown type, and the guard below then skips the
			// launch.
			Intent intent = null;
			if ("CZ".equals(type)) {
				intent = new Intent(PayTypeActivity.this, CZPayActivity.class);
				intent.putExtra("type", "cz_alipay");
			} else if ("VIP".equals(type)) {
				intent = new Intent(PayTypeActivity.this, VipPayActivity.class);
				intent.putExtra("type", "vip_alipay");
			}
			if (intent != null) {
				PayTypeActivity.this.startActivity(intent);
			}
		}
	}

	private final class ShengpayOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if ("CZ".equals(type)) {
				intent = new Intent(PayTypeActivity.this, CZPayActivity.class);
				intent.putExtra("type", "cz_shengpay");
			} else if ("VIP".equals(type)) {
				intent = new Intent(PayTypeActivity.this, VipPayActivity.class);
				intent.putExtra("type", "vip_shengpay");
			}
			if (intent != null) {
				// Sends the clicked view's tag, "PT005" or "PT018,PT020", as ShengpayType.
				intent.putExtra("ShengpayType", v.getTag().toString());
				PayTypeActivity.this.startActivity(intent);
			}
		}
	}

	private final class SmsOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if ("CZ".equals(type)) {
				intent = new Intent(PayTypeActivity.this, PaySmsActivity.class);
				intent.putExtra("type", "cz_sms");
			} else if ("VIP".equals(type)) {
				intent = new Intent(PayTypeActivity.this, PaySmsActivity.class);
				intent.putExtra("type", "vip_sms");
			}
			if (intent != null) {
				PayTypeActivity.this.startActivity(intent);
			}
		}
	}

	private final class SinaOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			if ("CZ".equals(type)) {
				intent = new Intent(PayTypeActivity.this, CZPayActivity.class);
				intent.putExtra("type", "cz_sina");
			} else if ("VIP".equals(type)) {
				intent = new Intent(PayTypeActivity.this, VipPayActivity.class);
				intent.putExtra("type", "vip_sina");
			}
			if (intent != null) {
				// Sends the clicked view's tag, "30" or "10", as payType.
				intent.putExtra("payType", v.getTag().toString());
				PayTypeActivity.this.startActivity(intent);
			}
		}
	}

	private final class BackListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			PayTypeActivity.this.finish();
		}
	}

	/**
	 * 获取商户单号
	 */
	private String getOutTradeNo() {
		// The 14-character timestamp comes first, so only 11 characters of the user ID and the
		// random digits fit in the 25-character result.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);
		Random r = new Random();
		// Math.abs keeps a minus sign out of the number except for Integer.MIN_VALUE; the user ID
		// is read from the "user" shared store.
		return (strKey + SharedTools.getString(PayTypeActivity.this, "user", "userID") + Math.abs(r.nextInt())).substring(0, 25);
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
