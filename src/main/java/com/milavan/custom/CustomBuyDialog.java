/*
 * Shows a purchase dialog for one item, identified by bid and priced at fee, and runs the purchase
 * off the UI thread. onCreate inflates the layout, init finds the containers, sizes the window and
 * loads the balance into money from shared preferences according to the application's login state,
 * and loadLay1 builds the confirmation rows and buttons. Pressing the buy button swaps the content
 * for a spinner through loadLay3, and a worker thread calls MutualBiz; its result reaches the
 * Handler as Message.what. The Handler then shows the shortfall screen from loadLay2, shows a
 * toast and dismisses, or refreshes the user and reports "buy_succ" to the BackListener.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.user.LoginViewUtil;
import com.comm.user.User;
import com.comm.widget.WidgetTools;
import com.milavan.R;
import com.milavan.activity.MainActivity;
import com.milavan.activity.PayTypeActivity;
import com.milavan.activity.RegActivity;
import com.milavan.biz.BackListener;
import com.milavan.biz.MutualBiz;

/**
 * 购买前充值窗口
 */
public class CustomBuyDialog extends Dialog {
	/**
	 * Result codes carried in Message.what from the worker thread to the Handler; a buy call's
	 * nonzero return value is passed through unchanged, so it must line up with these numbers to
	 * reach the matching case.
	 */
	public static final int CODE_PAY_YEBZ = 1;
	public static final int CODE_PAY_ERROR = 2;
	public static final int CODE_PAY_OLD = 3;
	// 成功
	public static final int CODE_PAY_SUCC = 101;
	/**
	 * The Handler has no case for this code, so a message carrying 102 would reach the default
	 * failure branch.
	 */
	public static final int CODE_PAY_SUCC_JH = 102;
	/**
	 * Containers from the inflated layout; every loadLay method appends its views to middleLay and
	 * buttomLay.
	 */
	LinearLayout mainLay;
	LinearLayout middleLay;
	LinearLayout buttomLay;
	ProgressBar progressBar;
	String title;
	// 购买费用
	int fee;
	/**
	 * Balance shown before purchase, filled by init from shared preferences; it stays 0 when the
	 * login state matches neither known value.
	 */
	int money;
	/**
	 * Item id passed to the buy calls; it is set only by the constructor.
	 */
	int bid = 0;
	int state = 0;
	int magaId = 0;
	Context context;
	TextView txt_msg;
	BackListener backListener; 
	MutualBiz biz;
	/**
	 * Created in onCreate after loadLay1, so it exists before any buy button can be clicked.
	 */
	Handler handler;

	/**
	 * Starts the purchase: it clears the dialog to a spinner, then makes the network buy call on a
	 * new thread and hands the outcome to the Handler.
	 */
	private final class SureOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Must run before the progressBar calls below, because loadLay3 creates the
			// progressBar they use.
			loadLay3();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			// The buy call runs on a plain thread so the UI thread is not blocked; only the
			// Handler touches views afterwards.
			new Thread(new Runnable() {
				public void run() {
					// If the login state matches neither "LOGINJHON" nor "LOGINON", no buy call is
					// made. The message is still sent with what left at 0, which the handler's
					// default branch reports as a failed purchase.
					int back = -1;
					Message msg = handler.obtainMessage();
					// Guest-style login state: the buy call is made with the stored userKey only,
					// while the other branch also sends userID.
					if ("LOGINJHON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
						back = biz.buybook_jh(bid,
								SharedTools.getString(context, "user", "userKey"));// 购买
						// A return of 0 is translated to CODE_PAY_SUCC; any other value, for
						// example 1, is forwarded as is and selects loadLay2 in the Handler.
						if (back == 0)
							msg.what = CODE_PAY_SUCC;
						else
							msg.what = back;
					} else if ("LOGINON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
						back = biz.buybook(
								bid,
								SharedTools.getString(context, "user", "userID"),
								SharedTools.getString(context, "user", "userKey"));// 购买
						if (back == 0)
							msg.what = CODE_PAY_SUCC;
						else
							msg.what = back;
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * Sends the user to the login view; loginBackListener reports the outcome once the login view
	 * returns a result, even though this dialog is already dismissed.
	 */
	private final class LoginOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			LoginViewUtil.showLoginView(context, loginBackListener);
			dismiss();
		}
	}

	/**
	 * Used only by the success screen from loadLay4; it reports "buy_succ" so the caller
	 * refreshes, then closes.
	 */
	private final class BackReadOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			backListener.refreshActivity("buy_succ");
			dismiss();
		}
	}

	/**
	 * Opens PayTypeActivity in recharge mode, passing "CZ" as the type extra; VipOnClickListener
	 * does the same with "VIP".
	 */
	private final class ChongOnClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
			Intent intent = new Intent(context, PayTypeActivity.class);
			intent.putExtra("type", "CZ");
			// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the dialog's context is not
			// an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private final class VipOnClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismiss();
			Intent intent = new Intent(context, PayTypeActivity.class);
			intent.putExtra("type", "VIP");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private final class CancelOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	private final class RegOnClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RegActivity.class);
			context.startActivity(intent);
			dismiss();
		}
	}
	/**
	 * A successful login reuses the "buy_succ" signal, so the caller refreshes the same way as
	 * after a purchase; any other rtnCode is ignored.
	 */
	LoginViewUtil.LoginBackListener loginBackListener = new LoginViewUtil.LoginBackListener() {
		@Override
		public void loginResult(String rtnCode) {
			if ("LOGINSUCC".equals(rtnCode)) {
				backListener.refreshActivity("buy_succ");
			}
		}
	};

	/**
	 * theme is handed to Dialog; the other arguments are stored for building the views and for the
	 * buy call.
	 */
	public CustomBuyDialog(Context context, String title, int fee, int theme,
			int bid, BackListener backListener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.fee = fee;
		this.bid = bid;
		this.backListener = backListener;
		biz = MutualBiz.getInstance(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because init looks up its views with
		// findViewById.
		this.setContentView(R.layout.custom_buy_dialog);
		init();
		loadLay1();
		// Created without a Looper argument, so it binds to the thread running onCreate, the UI
		// thread, and handleMessage may update views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// progressBar exists here because messages are only sent after SureOnClickListener
				// has run loadLay3.
				progressBar.setVisibility(View.GONE);
				// Shortfall keeps the dialog open and draws new content into the containers that
				// loadLay3 emptied; every other outcome ends with dismiss.
				switch (msg.what) {
				case CODE_PAY_YEBZ:// 余额不足
					loadLay2();
					break;
				default:// -1（请求失败）或 0（未发出）也按购买失败
				// The default label falls through into this case, so unknown codes share the
				// failure toast and dismiss.
				case CODE_PAY_ERROR:// 购买失败
					WidgetTools.showToastShort(context, "购买失败");
					dismiss();
					break;
				case CODE_PAY_OLD:// 购买过
					WidgetTools.showToastShort(context, "您已经购买过该文章了");
					dismiss();
					break;
				case CODE_PAY_SUCC:// 购买成功
					// The stored user data is refreshed before the caller is told to refresh; the
					// LOGINON branch also logs in again with the stored mobile and pwd.
					User user = new User(context);
					// Any exception from the refresh is printed and swallowed, so the callback,
					// dismiss and toast below still run.
					try {
						if("LOGINJHON".equals(((SysApplication)context.getApplicationContext()).getLoginState())){
							user.resfeshJhUser();
						}else if("LOGINON".equals(((SysApplication)context.getApplicationContext()).getLoginState())){
							user.resfeshJhUser();
							user.login(SharedTools.getString(context,
									"user",
									"mobile"),
									SharedTools.getString(context,
											"user",
											"pwd"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					backListener.refreshActivity("buy_succ");
					dismiss();
					WidgetTools.showToastShort(context, "购买成功");
					break;
				}

			}
		};
	}

	// 购买确认界面
	private void loadLay1() {
		// 行间距
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Vertical margins for the divider image added to buttomLay at the end.
		linelp.setMargins(0, 5, 0, 5);

		// 标题textview
		TextView txt1 = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 3, 0, 3);
		txt1.setLayoutParams(lp);
		txt1.setGravity(Gravity.CENTER);
		txt1.setTextColor(context.getResources().getColor(R.color.black));
		txt1.setTextSize(14);
		txt1.setText(title);

		// 第二行
		LinearLayout relative = new LinearLayout(context);
		// This one params object is shared by all three info rows, so a change here moves all of
		// them.
		LinearLayout.LayoutParams relativelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relativelp.setMargins(0, 0, 0, 3);
		relative.setLayoutParams(relativelp);
		relative.setGravity(Gravity.CENTER);
		relative.setOrientation(LinearLayout.HORIZONTAL);
		// 间隔
		LinearLayout.LayoutParams txtlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// txtlp is shared by every label in the rows so that each one wraps its text.
		TextView txt2 = new TextView(context);
		txt2.setLayoutParams(txtlp);
		txt2.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt2.setTextSize(14);
		txt2.setText(context.getResources().getText(R.string.dialog_fee));
		// 金额
		TextView txt3 = new TextView(context);
		txt3.setLayoutParams(txtlp);
		txt3.setTextColor(Color.RED);
		txt3.setTextSize(13);
		// Spaces pad the number on both sides; for fee 30 the text is " 30 ".
		txt3.setText(" " + fee + " ");
		// 书币
		TextView txt4 = new TextView(context);
		txt4.setLayoutParams(txtlp);
		txt4.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt4.setTextSize(14);
		txt4.setText(context.getResources().getText(R.string.money_name));

		relative.addView(txt2);
		relative.addView(txt3);
		relative.addView(txt4);
		// 第三行
		LinearLayout relative1 = new LinearLayout(context);
		relative1.setLayoutParams(relativelp);
		relative1.setGravity(Gravity.CENTER);
		relative1.setOrientation(LinearLayout.HORIZONTAL);
		TextView txt2_1 = new TextView(context);
		txt2_1.setLayoutParams(txtlp);
		txt2_1.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt2_1.setTextSize(14);
		txt2_1.setText("账户购买前余额：");
		// 金额
		TextView txt3_1 = new TextView(context);
		txt3_1.setLayoutParams(txtlp);
		txt3_1.setTextColor(Color.RED);
		txt3_1.setTextSize(13);
		// money comes from init; with money 50 and jmoney 20 under LOGINON it shows " 70 ".
		txt3_1.setText(" " + money + " ");
		// 书币
		TextView txt4_1 = new TextView(context);
		txt4_1.setLayoutParams(txtlp);
		txt4_1.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt4_1.setTextSize(14);
		txt4_1.setText(context.getResources().getText(R.string.money_name));

		relative1.addView(txt2_1);
		relative1.addView(txt3_1);
		relative1.addView(txt4_1);
		// 第四行
		LinearLayout relative2 = new LinearLayout(context);
		relative2.setLayoutParams(relativelp);
		relative2.setGravity(Gravity.CENTER);
		relative2.setOrientation(LinearLayout.HORIZONTAL);

		// For a balance of 70 and a fee of 30, the row shows " 40 "; for a fee of 80 the
		// difference is -10, so a shortfall message is shown instead.
		if (money - fee >= 0) {
			// 购买后余额
			TextView txt2_2 = new TextView(context);
			txt2_2.setLayoutParams(txtlp);
			txt2_2.setTextColor(context.getResources().getColor(
					R.color.custom_pay_name));
			txt2_2.setTextSize(14);
			txt2_2.setText("账户购买后余额：");
			// 金额
			TextView txt3_2 = new TextView(context);
			txt3_2.setLayoutParams(txtlp);
			txt3_2.setTextColor(Color.RED);
			txt3_2.setTextSize(13);
			txt3_2.setText(" " + (money - fee) + " ");
			// 书币
			TextView txt4_2 = new TextView(context);
			txt4_2.setLayoutParams(txtlp);
			txt4_2.setTextColor(context.getResources().getColor(
					R.color.custom_pay_name));
			txt4_2.setTextSize(14);
			txt4_2.setText(context.getResources().getText(R.string.money_name));
			relative2.addView(txt2_2);
			relative2.addView(txt3_2);
			relative2.addView(txt4_2);
		} else {
			// 余额不足提示
			TextView txt5_2 = new TextView(context);
			txt5_2.setLayoutParams(txtlp);
			txt5_2.setTextColor(context.getResources().getColor(
					R.color.custom_pay_name));
			txt5_2.setTextSize(14);
			// Under either other login state the message text is left unset, but the empty view is
			// still added below.
			if ("LOGINJHON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
				txt5_2.setText("您的余额不足，请充值或开通VIP");
			} else if ("LOGINON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
				txt5_2.setText(Html.fromHtml("您的余额不足，在明日0点后您的账户余额会自动增至<font color='red'>30</font>文，请到时再来。或许等不及？马上充值或开通VIP尽享精彩故事"));
			}
			relative2.addView(txt5_2);
		}

		// Row order in middleLay: title, fee, balance before, then balance after or the shortfall
		// note.
		middleLay.addView(txt1);
		middleLay.addView(relative);
		middleLay.addView(relative1);
		middleLay.addView(relative2);

		LinearLayout.LayoutParams linelaylp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Vertical column holding the optional buy and register buttons above the horizontal
		// button row.
		LinearLayout linearall = new LinearLayout(context);
		linearall.setLayoutParams(linelaylp);
		linearall.setGravity(Gravity.CENTER);
		linearall.setOrientation(LinearLayout.VERTICAL);

		// 四
		LinearLayout.LayoutParams payreadlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by the full-width buy and register buttons.
		payreadlp.setMargins(20, 5, 20, 5);
		// 确定购买
		Button btn_pay_read = new Button(context);
		btn_pay_read.setText("确定购买" + "   " + "继续阅读");
		btn_pay_read.setLayoutParams(payreadlp);
		btn_pay_read.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));

		// Only this button starts a purchase, and it is added only when the balance covers the
		// fee.
		btn_pay_read.setOnClickListener(new SureOnClickListener());

		// 五
		// 没注册情况下
		Button btn_reg = new Button(context);
		btn_reg.setText(Html.fromHtml("马上<font color='red'>注册</font>会员即刻赠送<font color='red'>100</font>文"));
		btn_reg.setLayoutParams(payreadlp);
		btn_reg.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_reg.setOnClickListener(new RegOnClickListener());
		
		// Horizontal row that gets either login or recharge and VIP buttons, and always ends with
		// cancel.
		LinearLayout blay = new LinearLayout(context);
		blay.setLayoutParams(linelaylp);
		blay.setGravity(Gravity.CENTER);
		blay.setOrientation(LinearLayout.HORIZONTAL);

		// 按钮间隔
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		btnlp.setMargins(5, 5, 5, 5);
		// 充值
		Button btn_pay_sure = new Button(context);
		btn_pay_sure.setText(context.getResources().getText(
				R.string.btn_chongzhi));
		btn_pay_sure.setLayoutParams(btnlp);
		btn_pay_sure.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_sure.setOnClickListener(new ChongOnClickListener());

		// VIP
		Button btn_pay_vip = new Button(context);
		btn_pay_vip.setText(context.getResources().getText(R.string.btn_VIP));
		btn_pay_vip.setLayoutParams(btnlp);
		btn_pay_vip.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_vip.setOnClickListener(new VipOnClickListener());

		// 取消
		Button btn_pay_calcel = new Button(context);
		btn_pay_calcel.setText(context.getResources()
				.getText(R.string.btn_cancel));
		btn_pay_calcel.setLayoutParams(btnlp);
		btn_pay_calcel.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.default_btn));
		btn_pay_calcel.setOnClickListener(new CancelOnClickListener());

		// 没注册情况下
		Button btn_login = new Button(context);
		btn_login.setText(context.getResources().getText(R.string.login));
		btn_login.setLayoutParams(btnlp);
		btn_login.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_login.setOnClickListener(new LoginOnClickListener());

		// 线
		ImageView line2 = new ImageView(context);
		line2.setLayoutParams(linelp);
		line2.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.line));

		// 余额够
		if (money - fee >= 0) {
			// Same test as the third row, so the buy button appears exactly when the balance after
			// purchase is shown.
			linearall.addView(btn_pay_read);
		}
		// 没注册
		if ("LOGINJHON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
			// Under LOGINJHON the register prompt and login button are shown in place of recharge
			// and VIP; under any other state neither pair is added.
			linearall.addView(btn_reg);
			blay.addView(btn_login);
		} else if ("LOGINON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
			blay.addView(btn_pay_sure);
			blay.addView(btn_pay_vip);
		}
		// Cancel is added under every login state, so the dialog can always be closed.
		blay.addView(btn_pay_calcel);
		linearall.addView(blay);

		// The divider goes above the buttons inside buttomLay.
		buttomLay.addView(line2);
		buttomLay.addView(linearall);
	}

	/**
	 * Shortfall screen shown by the Handler for CODE_PAY_YEBZ; it appends to middleLay and
	 * buttomLay without clearing them, relying on loadLay3 having emptied them.
	 */
	public void loadLay2() {
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linelp.setMargins(0, 5, 0, 5);

		// 标题textview
		TextView txt1 = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 15, 0, 15);
		txt1.setLayoutParams(lp);
		txt1.setGravity(Gravity.CENTER);
		txt1.setTextColor(context.getResources()
				.getColor(R.color.custom_pay_name));
		txt1.setTextSize(14);
		txt1.setText("您的账户余额不足,为了不影响您的阅读,请尽快充值或开通VIP。");
		// 第二行
		LinearLayout relative = new LinearLayout(context);
		LinearLayout.LayoutParams relativelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relativelp.setMargins(0, 0, 0, 10);
		relative.setLayoutParams(relativelp);
		relative.setGravity(Gravity.CENTER);
		relative.setOrientation(LinearLayout.HORIZONTAL);
		// 间隔
		LinearLayout.LayoutParams txtlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView txt2 = new TextView(context);
		txt2.setLayoutParams(txtlp);
		txt2.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt2.setTextSize(14);
		txt2.setText("账户余额: ");
		// 金额
		TextView txt3 = new TextView(context);
		txt3.setLayoutParams(txtlp);
		txt3.setTextColor(Color.RED);
		txt3.setTextSize(13);
		// This screen reads the stored "money" key directly rather than the money field, so jmoney
		// is not included here.
		txt3.setText(" "
				+ SharedTools.getInt(context,
						"user", "money")
				+ " ");
		// 书币
		TextView txt4 = new TextView(context);
		txt4.setLayoutParams(txtlp);
		txt4.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt4.setTextSize(14);
		txt4.setText(context.getResources().getText(R.string.money_name));

		relative.addView(txt2);
		relative.addView(txt3);
		relative.addView(txt4);
		
		// Only the message and balance row go into middleLay; the buttons and divider go into
		// buttomLay.
		middleLay.addView(txt1);
		middleLay.addView(relative);

		// 按钮
		LinearLayout blay = new LinearLayout(context);
		LinearLayout.LayoutParams linelaylp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		blay.setLayoutParams(linelaylp);
		blay.setGravity(Gravity.CENTER);
		blay.setOrientation(LinearLayout.HORIZONTAL);

		// 按钮间隔
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		btnlp.setMargins(5, 5, 5, 5);
		// 小说币不足 充值 vip继续阅读
		Button btn_pay_sure = new Button(context);
		btn_pay_sure.setText("立即充值");
		btn_pay_sure.setLayoutParams(btnlp);
		btn_pay_sure.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_sure.setOnClickListener(new ChongOnClickListener());

		// VIP
		Button btn_pay_vip = new Button(context);
		btn_pay_vip.setText(context.getResources().getText(R.string.btn_VIP));
		btn_pay_vip.setLayoutParams(btnlp);
		btn_pay_vip.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_vip.setOnClickListener(new VipOnClickListener());

		// 取消
		Button btn_pay_calcel = new Button(context);
		btn_pay_calcel.setText("我知道了");
		btn_pay_calcel.setLayoutParams(btnlp);
		btn_pay_calcel.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.default_btn));
		btn_pay_calcel.setOnClickListener(new CancelOnClickListener());

		blay.addView(btn_pay_sure);
		blay.addView(btn_pay_vip);
		blay.addView(btn_pay_calcel);

		// 线
		ImageView line2 = new ImageView(context);
		line2.setLayoutParams(linelp);
		line2.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.line));

		// Divider first, then the recharge, VIP and acknowledge buttons.
		buttomLay.addView(line2);
		buttomLay.addView(blay);
	}

	/**
	 * Success screen with the stored balance; like loadLay2 it appends without clearing, so the
	 * containers must already be empty.
	 */
	public void loadLay4() {
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linelp.setMargins(0, 5, 0, 5);

		// 标题textview
		TextView txt1 = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 15, 0, 15);
		txt1.setLayoutParams(lp);
		txt1.setGravity(Gravity.CENTER);
		txt1.setTextColor(context.getResources()
				.getColor(R.color.custom_pay_name));
		txt1.setTextSize(14);
		txt1.setText("购买成功!");
		// 第二行
		LinearLayout relative = new LinearLayout(context);
		LinearLayout.LayoutParams relativelp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relativelp.setMargins(0, 0, 0, 10);
		relative.setLayoutParams(relativelp);
		relative.setGravity(Gravity.CENTER);
		relative.setOrientation(LinearLayout.HORIZONTAL);
		// 间隔
		LinearLayout.LayoutParams txtlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView txt2 = new TextView(context);
		txt2.setLayoutParams(txtlp);
		txt2.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt2.setTextSize(14);
		txt2.setText("账户余额: ");
		// 金额
		TextView txt3 = new TextView(context);
		txt3.setLayoutParams(txtlp);
		txt3.setTextColor(Color.RED);
		txt3.setTextSize(13);
		// Reads the current stored balance when the screen is built, so it reflects whatever was
		// last saved to preferences.
		txt3.setText(" "
				+ SharedTools.getInt(context,
						"user", "money")
				+ " ");
		// 书币
		TextView txt4 = new TextView(context);
		txt4.setLayoutParams(txtlp);
		txt4.setTextColor(context.getResources().getColor(
				R.color.custom_pay_name));
		txt4.setTextSize(14);
		txt4.setText(context.getResources().getText(R.string.money_name));

		relative.addView(txt2);
		relative.addView(txt3);
		relative.addView(txt4);
		middleLay.addView(txt1);
		middleLay.addView(relative);

		// 按钮
		LinearLayout blay = new LinearLayout(context);
		LinearLayout.LayoutParams linelaylp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		blay.setLayoutParams(linelaylp);
		blay.setGravity(Gravity.CENTER);
		blay.setOrientation(LinearLayout.HORIZONTAL);

		// 按钮间隔
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		btnlp.setMargins(5, 5, 5, 5);
		// 充值
		Button btn_pay_sure = new Button(context);
		btn_pay_sure.setText("立即充值");
		btn_pay_sure.setLayoutParams(btnlp);
		btn_pay_sure.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_sure.setOnClickListener(new ChongOnClickListener());

		// VIP
		Button btn_pay_vip = new Button(context);
		btn_pay_vip.setText(context.getResources().getText(R.string.btn_VIP));
		btn_pay_vip.setLayoutParams(btnlp);
		btn_pay_vip.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.default_btn));
		btn_pay_vip.setOnClickListener(new VipOnClickListener());

		// 继续阅读
		Button btn_pay_calcel = new Button(context);
		btn_pay_calcel.setText("继续阅读");
		btn_pay_calcel.setLayoutParams(btnlp);
		btn_pay_calcel.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.default_btn));
		// Unlike the other screens, this button signals success to the caller before closing,
		// instead of only dismissing.
		btn_pay_calcel.setOnClickListener(new BackReadOnClickListener());

		blay.addView(btn_pay_sure);
		blay.addView(btn_pay_vip);
		blay.addView(btn_pay_calcel);

		// 线
		ImageView line2 = new ImageView(context);
		line2.setLayoutParams(linelp);
		line2.setImageDrawable(context.getResources()
				.getDrawable(R.drawable.line));

		buttomLay.addView(line2);
		buttomLay.addView(blay);
	}

	/**
	 * Switches the dialog into its waiting state: it replaces progressBar, retitles the header and
	 * clears both containers before showing the spinner.
	 */
	public void loadLay3() {
		// A new ProgressBar is made on each call, so the field always refers to the one currently
		// shown.
		progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(lp);
		progressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(R.drawable.progressdialog));
		txt_msg.setText(" 温馨提示");
		// Clearing both containers here is what lets loadLay2 and loadLay4 draw on a blank dialog
		// afterwards.
		middleLay.removeAllViews();
		buttomLay.removeAllViews();
		middleLay.addView(progressBar);
	}

	/**
	 * Must run after setContentView; it also sets money, which loadLay1 reads, so it must run
	 * before loadLay1.
	 */
	private void init() {
		// These ids must exist in custom_buy_dialog, or the casts and later addView calls fail.
		middleLay = (LinearLayout) findViewById(R.id.dilog_middle);
		buttomLay = (LinearLayout) findViewById(R.id.dialog_buttom);
		txt_msg = (TextView) findViewById(R.id.dialog_msg);
		txt_msg.setText("购买");
		// 以下为调整弹框高度与宽度
		Window dialogWindow = this.getWindow();
		// The window attributes are edited in place and written back with setAttributes.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		// The cast truncates: for a screen height of 1920 the dialog is 1152 pixels tall; width
		// matches the stored screen width.
		p.height = (int) (MainActivity.screenHeight * 0.6); // 高度设置为屏幕的0.6
		p.width = MainActivity.screenWidth; // 宽度设置为屏幕宽度

		dialogWindow.setAttributes(p);
		// 以上是调整弹框高度与宽度
		// 账户余额
		if ("LOGINJHON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
			// LOGINJHON uses only jmoney, while LOGINON adds money and jmoney; any other state
			// leaves money at 0, which shows a shortfall for any positive fee.
			money = SharedTools.getInt(context, "user",
					"jmoney");
		} else if ("LOGINON".equals(((SysApplication)context.getApplicationContext()).getLoginState())) {
			money = SharedTools.getInt(context, "user",
					"money")
					+ SharedTools.getInt(context, "user",
							"jmoney");
		}
	}
}
