/*
 * Lets the user pay for a recharge or a VIP term by SMS: pick a carrier and, for the first
 * carrier, a province, then fetch the SMS payment option for that choice. onCreate wires the
 * views, applies the mode from the "type" extra, and fills in the logged-in user ID. The submit
 * button runs SMSWay on a worker thread, which stores the result in smsWayVO and posts CODE_SUCC
 * or CODE_FAIL to handler. On success the handler rebuilds the bottom area through loadButtom. A
 * confirmed send opens UserInfoActivity and clears the payment screens.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.BackListener;
import com.milavan.biz.SMSWay;
import com.milavan.custom.CustomMoneyDialog;
import com.milavan.entity.SMSWayVO;

public class PaySmsActivity extends Activity {

	TextView paysms_lab_title, paysms_userID, sms_title;
	Button paysms_back, btn_submit;
	Spinner spinner_yys, spinner_area;
	LinearLayout sms_lay, lay_buttom;
	/**
	 * Set to 100 only when the dialog reports CODE_SEND_SUCC; the back button checks it to decide
	 * whether to reopen the refreshed user page.
	 */
	int paystatus;
	ProgressBar progressBar;
	/**
	 * type is "cz_sms" or "vip_sms" from the intent; yys and area hold the selected spinner
	 * positions as decimal strings, for example "0".
	 */
	String type, yys, area;
	public static final String CODE_SEND_SUCC = "SMS_SEND_SUCC";
	User userBiz;
	/**
	 * Written by the worker thread before it posts its message, then read by loadButtom on the UI
	 * thread once the message arrives.
	 */
	SMSWayVO smsWayVO;
	public final static int CODE_SUCC = 101;
	public final static int CODE_FAIL = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.pay_type_sms);
		// findview must run before init and refreshData, because both write into views and the
		// layout it looks up.
		findview();
		init();
		refreshData();
		resListener();
	}

	public void init() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		TextView v = createButtomMsg();
		// Any other type leaves the default texts, but the empty hint view is still added below.
		if ("cz_sms".equals(type)) {
			sms_title.setText("充值");
			btn_submit.setText("获取充值方式");
			v.setText("请选择运营商和省份后获取充值方式");
			paysms_lab_title.setText("充值账户：");
		} else if ("vip_sms".equals(type)) {
			sms_title.setText("开通续费VIP");
			btn_submit.setText("获取开通VIP方式");
			v.setText("请选择运营商和省份后获取VIP开通方式");
			paysms_lab_title.setText("开通/续费VIP账户：");
		}
		sms_lay.addView(v);
		sms_lay.setVisibility(View.VISIBLE);
		// userBiz is created here, so refreshData must run after init.
		userBiz = new User(PaySmsActivity.this);
	}

	/**
	 * 刷新页面数据
	 */
	public void refreshData() {
		// The user ID is shown only when the application reports the "LOGINON" state; otherwise
		// the field keeps its layout text.
		if ("LOGINON".equals(((SysApplication) getApplicationContext()).getLoginState())) {
			UserObj user = userBiz.getUserInfo();
			paysms_userID.setText(user.userID);

		}
	}

	public void findview() {
		sms_title = (TextView) findViewById(R.id.paysms_title);
		paysms_userID = (TextView) findViewById(R.id.paysms_userID);
		paysms_back = (Button) findViewById(R.id.paysms_back);
		paysms_lab_title = (TextView) findViewById(R.id.paysms_lab_title);
		lay_buttom = (LinearLayout) findViewById(R.id.lay_buttom);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so it needs explicit layout params and only appears once it is
		// added to lay_buttom at the end of this method.
		View view = inflater.inflate(R.layout.moneyin_sms, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		spinner_yys = (Spinner) view.findViewById(R.id.sms_spinner_yys);
		spinner_area = (Spinner) view.findViewById(R.id.sms_spinner_area);
		btn_submit = (Button) view.findViewById(R.id.sms_btn_submit);
		sms_lay = (LinearLayout) view.findViewById(R.id.sms_lay_buttom_type);
		progressBar = (ProgressBar) view.findViewById(R.id.sms_progressBar);
		ArrayAdapter<String> adapter_yys = new ArrayAdapter<String>(PaySmsActivity.this, android.R.layout.simple_spinner_item);
		adapter_yys.add("中国移动");
		adapter_yys.add("中国联通");
		adapter_yys.add("中国电信");
		adapter_yys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_yys.setAdapter(adapter_yys);
		spinner_yys.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position becomes the carrier code, so the third entry sends "2".
				yys = position + "";
				// The province spinner is shown only for the first carrier; when it is hidden,
				// area still keeps the last province index and is sent with the request.
				if (position != 0) {
					spinner_area.setVisibility(View.GONE);
				} else {
					spinner_area.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ArrayAdapter<String> adapter_area = new ArrayAdapter<String>(PaySmsActivity.this, android.R.layout.simple_spinner_item);
		// The adapter order matches cmAreaConfig, so index 0 is the first province in that array.
		for (int i = 0; i < cmAreaConfig.length; i++) {
			adapter_area.add(cmAreaConfig[i]);
		}
		adapter_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setAdapter(adapter_area);
		spinner_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				area = position + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar is shown before the check below, so it appears even when no request is
				// made.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(100);
				if ("".equals(yys) || yys == null || "".equals(area) || area == null) {
				} else {
					// The SMSWay lookup runs off the UI thread; the result comes back only through
					// handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The message is sent in finally, so handler always gets CODE_SUCC or
							// CODE_FAIL, even if the lookup throws.
							Message msg = handler.obtainMessage();
							try {
								SMSWay smsway = new SMSWay(PaySmsActivity.this);
								if ("cz_sms".equals(type)) {
									smsWayVO = smsway.getCzSmsWay(yys, area);
								} else if ("vip_sms".equals(type)) {
									smsWayVO = smsway.getVipSmsWay(yys, area);
								}
								msg.what = CODE_SUCC;
							} catch (Exception e) {
								msg.what = CODE_FAIL;
								e.printStackTrace();
							} finally {
								msg.sendToTarget();
							}
						}
					}).start();
				}
			}
		});
		lay_buttom.addView(view);
	}

	/**
	 * Created along with the activity, so it is bound to the main looper and handleMessage can
	 * touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hidden for every result; only CODE_SUCC rebuilds the bottom area, so a failure
			// leaves the earlier content in place.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			// 成功
			case CODE_SUCC: {
				loadButtom();
			}
				break;
			}
		};
	};

	private void loadButtom() {
		// Clears the previous hint or result, so repeated fetches do not stack rows.
		sms_lay.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		TextView v = createButtomMsg();
		RelativeLayout rel = (RelativeLayout) inflater.inflate(R.layout.moneyin_sms_item, null);
		if (smsWayVO != null) {
			TextView tvrmb = (TextView) rel.findViewById(R.id.sms_txt_rmb);
			TextView tvrmbRemark = (TextView) rel.findViewById(R.id.sms_txt_rmb_remark);
			if ("cz_sms".equals(type)) {
				// The multiply happens before the string join: if Util.toInt gives 5, the label
				// reads "充值500文".
				tvrmbRemark.setText("充值" + Util.toInt(smsWayVO.getRMB()) * 100 + "文");
			} else if ("vip_sms".equals(type)) {
				tvrmbRemark.setText(smsWayVO.getRMB() + "元/月");
			}
			tvrmb.setText(smsWayVO.getRMB() + "元");
			tvrmb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog calls this back; only the CODE_SEND_SUCC message ends the flow.
					BackListener backListener = new BackListener() {
						@Override
						public void refreshActivity(String msg) {
							if (CODE_SEND_SUCC.equals(msg)) {
								paystatus = 100;
								Intent intent = new Intent(PaySmsActivity.this, UserInfoActivity.class);
								intent.putExtra("refresh", "true");
								PaySmsActivity.this.startActivity(intent);
								((SysApplication) getApplicationContext()).clearPayViews();
								PaySmsActivity.this.finish();
							}
						}
					};
					CustomMoneyDialog dialog = new CustomMoneyDialog(PaySmsActivity.this, R.style.Theme_Custom_dialog, type, smsWayVO, backListener);
					dialog.show();
				}
			});
			sms_lay.addView(rel);
			// Empty, null and the literal text "null" all count as no remark, and the hint then
			// stays blank.
			if (!"".equals(smsWayVO.getRemark()) && smsWayVO.getRemark() != null && !"null".equals(smsWayVO.getRemark())) {
				v.setText("注：" + smsWayVO.getRemark());
			}
		} else {
			// A null smsWayVO means no option was returned, so only the not-available note is
			// shown.
			v.setText("目前此地区还未开通充值入会服务");
		}
		sms_lay.addView(v);

		sms_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the shared style of the hint text used by both init and loadButtom.
	 */
	public TextView createButtomMsg() {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 15, 15, 15);
		tv.setLayoutParams(lp);
		tv.setTextColor(getResources().getColor(R.color.custom_pay_name));
		tv.setTextSize(15);
		return tv;
	}

	public void resListener() {
		paysms_back.setOnClickListener(new BackOnClickListener());
	}

	private final class BackOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The user page is reopened with a refresh flag only after a successful send;
			// otherwise back just closes this screen.
			if (paystatus == 100) {
				Intent intent = new Intent(PaySmsActivity.this, UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				PaySmsActivity.this.startActivity(intent);
				((SysApplication) getApplicationContext()).clearPayViews();
			}
			PaySmsActivity.this.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session hooks are paired across onResume/onPause and onStart/onStop.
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

	/**
	 * The position in this array is what gets sent as the area code, so reordering it changes the
	 * requests.
	 */
	String[] cmAreaConfig = new String[] { "北京",// 1
			"江苏",// 2
			"四川", "安徽", "山东", "湖南", "辽宁", "浙江", "广东", "陕西", "湖北", "云南", "河北", "河南", "江西", "福建", "贵州", "重庆", "山西", "上海", "广西", "吉林", "海南", "甘肃", "宁夏", "天津", "青海", "西藏",// 28
			"新疆",// 29
			"内蒙古",// 30
			"黑龙江" };

}
