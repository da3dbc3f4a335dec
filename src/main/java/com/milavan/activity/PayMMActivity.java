/*
 * Lets the user pick a top-up amount or a VIP term and pays for it through the mm.purchasesdk
 * Purchase module. The "type" extra chooses which sub-layout is inflated into the body. Each
 * option view carries its yuan amount as a tag, and its click listener stores that amount in RMB
 * along with the derived money or days. The confirm listener maps RMB to a paycode and calls
 * purchase.order with mListener, which wraps the IAPHandler. processCz and processVIP report an
 * order to the Pay layer on a worker thread and post a result code back to that handler. Closing
 * with paystatus at 100 reopens UserInfoActivity with a refresh flag.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.Pay;
import com.milavan.port.mobilemm.IAPHandler;
import com.milavan.port.mobilemm.IAPListener;

import mm.purchasesdk.Purchase;

public class PayMMActivity extends Activity {
	public static final String TAG = "PayMMActivity";

	TextView v_userID, v_money, v_days;
	/**
	 * RMB holds the selected option's yuan amount, taken from its view tag, and is 0 until an
	 * option is tapped; money is the top-up amount at 100 per yuan, and days is the VIP term
	 * derived from RMB.
	 */
	int RMB, money, days;
	/**
	 * Set by the confirm listeners and read later by processCz/processVIP, so they always describe
	 * the last confirmed option.
	 */
	String orderNO, subject, body;
	User userBiz;
	Pay pay;
	Button btnBack;
	LinearLayout layBody;
	/**
	 * Filled by loadLayCz in the order 1, 2, 3, 5, 8, 10 yuan; setTvBackground walks it to
	 * highlight the chosen one.
	 */
	TextView[] array_rmb = new TextView[6];
	/**
	 * Filled by loadLayVIP with the 5, 10 and 28 yuan options.
	 */
	TextView[] array_days = new TextView[3];

	/**
	 * Checked both by the back button and by the Back key.
	 */
	public int paystatus;// 为100时关闭页面后跳转并刷新用户信息

	Dialog dialog;
	Context context;
	TextView txtTitle;

	String type;
	private IAPHandler handler;
	private IAPListener mListener;
	private Purchase purchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		this.setContentView(R.layout.pay_type_mm);
		// findview must run before init, which writes into txtTitle, and init must run before
		// loadLayButtom, which reads type.
		findview();
		init();
		loadLayButtom(); //初始化页面
		// Runs last because v_userID is only assigned when loadLayCz or loadLayVIP inflates its
		// layout.
		initUserInfo();

	}

	private void init() {
		context = this;
		userBiz = new User(context);
		// Only created when absent, so an existing Pay instance is kept.
		if (pay == null)
			pay = new Pay(context);
		type = getIntent().getExtras().getString("type");// 支付类型：cz_mm 或 vip_mm
		if ("cz_mm".equals(type))
			txtTitle.setText("账户充值");
		else if ("vip_mm".equals(type))
			txtTitle.setText("开通/续费VIP");

		// Built before initIAPModule because the listener wraps it, and processCz/processVIP also
		// post their results to it.
		handler = new IAPHandler(this);
		initIAPModule();
	}
	
	private void initIAPModule(){
		mListener = new IAPListener(handler);
		purchase = Purchase.getInstance();
		// Each step catches its own exception, so a failing setAppInfo still lets init run;
		// failures are only printed.
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initUserInfo() {
		UserObj userObj = userBiz.getUserInfo();
		v_userID.setText(userObj.userID);
	}

	// 加载充值页面
	private void loadLayCz() {
		// Inflated with no parent and then appended to layBody; each amount view's tag is its yuan
		// value, which RMBOnclickListener reads back.
		View lView = this.getLayoutInflater().inflate(R.layout.pay_type_mm_cz, null);
		v_userID = (TextView) lView.findViewById(R.id.paycz_userID);
		v_money = (TextView) lView.findViewById(R.id.paycz_money);
		TextView v_rmb_1 = (TextView) lView.findViewById(R.id.paycz_rmb_1);
		v_rmb_1.setTag(1);
		v_rmb_1.setOnClickListener(new RMBOnclickListener());
		TextView v_rmb_2 = (TextView) lView.findViewById(R.id.paycz_rmb_2);
		v_rmb_2.setTag(2);
		v_rmb_2.setOnClickListener(new RMBOnclickListener());
		TextView v_rmb_3 = (TextView) lView.findViewById(R.id.paycz_rmb_3);
		v_rmb_3.setTag(3);
		v_rmb_3.setOnClickListener(new RMBOnclickListener());
		TextView v_rmb_5 = (TextView) lView.findViewById(R.id.paycz_rmb_5);
		v_rmb_5.setTag(5);
		v_rmb_5.setOnClickListener(new RMBOnclickListener());
		TextView v_rmb_8 = (TextView) lView.findViewById(R.id.paycz_rmb_8);
		v_rmb_8.setTag(8);
		v_rmb_8.setOnClickListener(new RMBOnclickListener());
		TextView v_rmb_10 = (TextView) lView.findViewById(R.id.paycz_rmb_10);
		v_rmb_10.setTag(10);
		v_rmb_10.setOnClickListener(new RMBOnclickListener());
		Button v_sure_cz = (Button) lView.findViewById(R.id.paycz_btn_surecz);
		TextView v_remark = (TextView) lView.findViewById(R.id.paycz_remark);
		v_remark.setText(Html.fromHtml("注：<font color='red' >1元=100文</font>"));
		v_sure_cz.setOnClickListener(new CzOnClickListener());
		array_rmb[0] = v_rmb_1;
		array_rmb[1] = v_rmb_2;
		array_rmb[2] = v_rmb_3;
		array_rmb[3] = v_rmb_5;
		array_rmb[4] = v_rmb_8;
		array_rmb[5] = v_rmb_10;

		layBody.addView(lView);
	}

	// 续费vip
	private void loadLayVIP() {
		// Tags hold yuan prices, which DaysOnclickListener turns into a number of days.
		View lView = this.getLayoutInflater().inflate(R.layout.pay_type_mm_vip, null);
		v_userID = (TextView) lView.findViewById(R.id.payvip_userID);
		v_days = (TextView) lView.findViewById(R.id.payvip_days);
		TextView v_rmb_5 = (TextView) lView.findViewById(R.id.payvip_rmb_5);
		v_rmb_5.setTag(5);
		v_rmb_5.setOnClickListener(new DaysOnclickListener());
		TextView v_rmb_10 = (TextView) lView.findViewById(R.id.payvip_rmb_10);
		v_rmb_10.setTag(10);
		v_rmb_10.setOnClickListener(new DaysOnclickListener());
		TextView v_rmb_28 = (TextView) lView.findViewById(R.id.payvip_rmb_28);
		v_rmb_28.setTag(28);
		v_rmb_28.setOnClickListener(new DaysOnclickListener());
		Button v_sure_cz = (Button) lView.findViewById(R.id.payvip_btn_surevip);
		v_sure_cz.setOnClickListener(new VIPOnClickListener());
		array_days[0] = v_rmb_5;
		array_days[1] = v_rmb_10;
		array_days[2] = v_rmb_28;
		layBody.addView(lView);
	}

	private void loadLayButtom() {
		// Only one of the two sub-layouts is ever loaded, chosen by type.
		if ("cz_mm".equals(type))
			loadLayCz();
		else if ("vip_mm".equals(type))
			loadLayVIP();
	}

	private void findview() {
		txtTitle = (TextView) findViewById(R.id.paytype_mm_title);
		btnBack = (Button) findViewById(R.id.paytype_mm_back);
		layBody = (LinearLayout) findViewById(R.id.paytype_mm_body);
		btnBack.setOnClickListener(new CloseListener());

	}

	public void showDialog(String msg) {
		// Stored in a field so that closeDialog and onDestroy can dismiss it.
		dialog = WidgetTools.createLoadingDialog(context, msg);
		dialog.show();
	}

	public void closeDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				// Cleared so that a second call, such as the one from onDestroy, does nothing.
				dialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Dismisses any loading dialog still showing when the activity goes away.
			closeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private final class CloseListener implements View.OnClickListener {
		public void onClick(View v) {
			// After a payment, the pay views are cleared and the user screen is reopened with
			// refresh=true before this screen finishes.
			if (paystatus == 100) {
				SysApplication app = (SysApplication) getApplicationContext();
				app.clearPayViews();
				Intent intent = new Intent(PayMMActivity.this, UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				startActivity(intent);
			}
			PayMMActivity.this.finish();
		}
	}

	private final class CzOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Records the process type in the "temp" preferences before ordering.
			SharedTools.save(context, "temp", "processType", "充值");
			try {
				// Nothing happens until an amount is tapped, because RMB starts at 0.
				if (RMB != 0) {
					String paycode = "";
					// Each amount maps to a fixed paycode plus the subject, body and money that
					// processCz later sends; for example, RMB 5 gives money 500.
					if (RMB == 1) {
						paycode = "30000783662604";
						subject = "充值1元";
						body = "1元充值100文";
						money = 100;
					} else if (RMB == 2) {
						paycode = "30000783662605";
						subject = "充值2元";
						body = "2元充值200文";
						money = 200;
					} else if (RMB == 3) {
						paycode = "30000783662606";
						subject = "充值3元";
						body = "3元充值300文";
						money = 300;
					} else if (RMB == 5) {
						paycode = "30000783662607";
						subject = "充值5元";
						body = "5元充值500文";
						money = 500;
					} else if (RMB == 8) {
						paycode = "30000783662608";
						subject = "充值8元";
						body = "8元充值800文";
						money = 800;
					} else if (RMB == 10) {
						paycode = "30000783662609";
						subject = "充值10元";
						body = "10元充值1000文";
						money = 1000;
					}

					// Orders one unit; the outcome arrives through mListener.
					purchase.order(context, paycode, 1, false, mListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class RMBOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the yuan amount set in loadLayCz; for example, tag "8" gives RMB 8 and
			// money 800, which is shown in v_money.
			String tag = v.getTag().toString();
			setTvBackground(array_rmb, tag);
			RMB = Util.toInt(tag);
			money = RMB * 100;
			v_money.setText(money + " ");
		}
	}

	/**
	 * Highlights the view whose tag string equals tag and resets every other view, so only the
	 * matching option looks selected.
	 */
	private void setTvBackground(TextView[] tv, String tag) {
		if (tv != null) {
			for (int i = 0; i < tv.length; i++) {
				if (tag.equals(tv[i].getTag().toString())) {
					tv[i].setBackgroundResource(R.drawable.cz_seled);
					tv[i].setTextColor(this.getResources().getColor(R.color.red));
				} else {
					tv[i].setBackgroundResource(R.drawable.add_sort_btn);
					tv[i].setTextColor(this.getResources().getColor(R.color.black));
				}

			}
		}

	}

	private final class DaysOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String tag = v.getTag().toString();
			setTvBackground(array_days, tag);
			// Maps the price to a term: 5 gives 15 days, 10 gives 30, and 28 gives 91; any other
			// value keeps the previous days.
			RMB = Util.toInt(tag);
			if (RMB == 5)
				days = 15;
			else if (RMB == 10)
				days = 30;
			else if (RMB == 28)
				days = 91;
			v_days.setText(RMB + " ");
		}
	}

	private final class VIPOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedTools.save(context, "temp", "processType", "VIP");
			try {
				// Both a price and a term must be chosen; otherwise a toast asks the user to pick
				// the days.
				if (RMB != 0 && days != 0) {
					String paycode = "";
					if (RMB == 5) {
						paycode = "30000783662601";
					} else if (RMB == 10) {
						paycode = "30000783662602";
					} else if (RMB == 28) {
						paycode = "30000783662603";
					}

					subject = "VIP用户" + RMB + "元";
					body = RMB + "元开通VIP" + days + "天";

					// An unmapped RMB leaves paycode empty and shows a busy toast instead of
					// ordering.
					if (!"".equals(paycode)) {
						purchase.order(context, paycode, 1, false, mListener);
					} else {
						WidgetTools.showToastShort(context, "服务器繁忙,请稍后重试");
					}
				} else {
					WidgetTools.showToastShort(context, "请选择开通天数");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports a top-up order to Pay off the main thread, using the money, RMB, subject and body
	 * from the last confirm and the userID from the "user" preferences; a result of 0 posts 30003.
	 */
	public void processCz(final String orderNo) {
		Runnable runable = new Runnable() {
			Message msg;

			public void run() {
				msg = handler.obtainMessage();
				try {
					int result = pay.processCZResult(SharedTools.getString(context, "user", "userID"), orderNo,
							String.valueOf(money), String.valueOf(RMB), subject, body);
					// 1、结果处理：0 表示成功
					if (result == 0)
						msg.what = 30003;
					else
						msg.what = 30004;

				} catch (Exception e) {
					// A thrown call is reported the same way as a nonzero result.
					msg.what = 30004;
					e.printStackTrace();
				} finally {
					// Sent in finally, so the handler receives exactly one message per call.
					msg.sendToTarget();
				}
			};
		};

		new Thread(runable).start();
	}

	/**
	 * Same flow as processCz, but for VIP: it sends days instead of money, and success posts 30000
	 * while failure or an exception posts 30002.
	 */
	public void processVIP(final String orderNo) {

		Runnable runable = new Runnable() {
			Message msg;

			public void run() {
				msg = handler.obtainMessage();
				try {
					int result = pay.processVIPResult(SharedTools.getString(context, "user", "userID"), orderNo,
							String.valueOf(days), String.valueOf(RMB), subject, body);
					// 0 表示成功
					if (result == 0)
						msg.what = 30000;
					else
						msg.what = 30002;
				} catch (Exception e) {
					msg.what = 30002;
					e.printStackTrace();
				} finally {
					msg.sendToTarget();
				}
			};
		};

		new Thread(runable).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key mirrors CloseListener and consumes the event; other keys fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (paystatus == 100) {
				SysApplication app = (SysApplication) getApplicationContext();
				app.clearPayViews();
				Intent intent = new Intent(PayMMActivity.this, UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the probe sees each period in which the screen is in
		// the foreground.
		MobileProbe.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the tracker sees each start and stop of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
