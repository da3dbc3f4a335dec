/*
 * Drives the pay screens end to end under Robolectric. Each test logs the test user in through
 * personalCentre, then either clicks through from the personal centre or launches a pay screen
 * directly with the intent extras that screen reads. Each step is checked against the backend
 * store (orders, balance, VIP days) and against the shadowed WebView, toast, dialog and SMS state.
 * next() chains screens by taking the intent the previous activity started and launching it. The
 * paid flag of Purchase is process-wide, so it is reset after every test.
 */
package com.milavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import backend.BackendServer;
import backend.Store;

import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.port.sina.data.HtmlPayData;
import com.milavan.port.sina.pay.PartnerConfig;
import com.milavan.port.sina.pay.RequestParameterUtil;

import mm.purchasesdk.Purchase;

/**
 * 支付界面：从应用启动、在个人中心登录测试用户起，经支付方式、充值/VIP、支付页，回到刷新后的个人中心。
 * 计费是替身：只有测试自己的 markPaid / setPaidForTest 才算付款。
 */
public class PayScreensTest extends AppTest {
	/**
	 * Used both to log in and to look the user up in the backend store, so the two always refer to
	 * the same account.
	 */
	private static final String MOBILE = "13800138000";

	/**
	 * Runs after every test because mmBillingCreditsOnlyPaidOrders sets Purchase's paid flag to
	 * true; without this reset, any later MM order would be credited.
	 */
	@After
	public void unpaid() {
		Purchase.setPaidForTest(false);
	}

	/** 充值（渠道360）：支付方式只列支付宝、盛付通、盛付通卡；支付宝下单、进支付页；未付款离开不变，付款后个人中心刷新出余额。 */
	@Test
	public void rechargeByAlipayIsCreditedOnlyWhenPaid() throws Exception {
		UserInfoActivity centre = personalCentre();
		// The balance on screen and the balance in the store are both taken as baselines: the
		// screen value is compared after the refresh, and the store value is compared after
		// leaving the page unpaid.
		int shown = Integer.parseInt(text(centre, R.id.info_money)), money = user().getInt("money");
		centre.findViewById(R.id.btn_chongzhi).performClick();
		PayTypeActivity types = next(centre, PayTypeActivity.class);
		assertEquals("充值", text(types, R.id.paytype_title));
		// On this channel the pay-type screen must show exactly these three entries and hide the
		// other four.
		int[] offered = { R.id.paytype_alipay, R.id.paytype_shengpay, R.id.paytype_shengpayCard };
		int[] hidden = { R.id.paytype_sms, R.id.paytype_sinapay, R.id.paytype_sinapaybank, R.id.paytype_mm };
		for (int id : offered)
			assertEquals(View.VISIBLE, types.findViewById(id).getVisibility());
		for (int id : hidden)
			assertEquals(View.GONE, types.findViewById(id).getVisibility());
		types.findViewById(R.id.paytype_alipay).performClick();
		CZPayActivity cz = next(types, CZPayActivity.class);

		// The order count is taken before the empty-amount click, so an order registered for a
		// refused request would be caught.
		int orders = BackendServer.store().orders.size();
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		assertEquals("请输入或选择充值金额", toast());
		assertNull(shadowOf(cz).getNextStartedActivity());
		assertEquals(orders, BackendServer.store().orders.size());

		// The 5 preset fills the amount field with 500, and the order stores money 500 with RMB
		// "5.00" (500 / 100).
		cz.findViewById(R.id.paycz_rmb_5).performClick();
		assertEquals("500", text(cz, R.id.paycz_money));
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		AlipayPayActivity page = next(cz, AlipayPayActivity.class);
		JSONObject order = lastOrder();
		assertEquals("alipay", order.getString("channel"));
		assertEquals("1001", order.getString("userID"));
		assertEquals("5.00", order.getString("RMB"));
		assertEquals(500, order.getInt("money"));
		assertEquals("registered", order.getString("status"));
		// The page URL must carry this order's number, the URL-encoded subject and the same total
		// as the RMB field.
		assertEquals("http://wap.readerapp.example/alipay/alipayapi.jsp?WIDout_trade_no=" + order.getString("orderNo")
				+ "&WIDsubject=" + URLEncoder.encode("充值", "UTF-8") + "&WIDtotal_fee=5.00", loaded(page, R.id.alipay_webview));
		// Leaving without paying only finishes the page: nothing is started and the stored balance
		// is unchanged.
		page.findViewById(R.id.topbar_btn_back).performClick();
		assertTrue(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(money, user().getInt("money"));

		// A second confirm registers a new order, so lastOrder() and markPaid refer to this one
		// and not to the unpaid one above.
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		page = next(cz, AlipayPayActivity.class);
		assertTrue(BackendServer.markPaid(lastOrder().getString("orderNo")));
		bridgeOnlyOnItsHost(page, R.id.alipay_webview, "BackPayView");
		((AlipayPayActivity) bridge(page, R.id.alipay_webview, "BackPayView")).payBack();
		page.findViewById(R.id.topbar_btn_back).performClick();
		// After a paid return, the back button closes the whole chain of screens and starts a
		// fresh personal centre.
		assertTrue(cz.isFinishing() && types.isFinishing() && centre.isFinishing());
		UserInfoActivity refreshed = next(page, UserInfoActivity.class);
		// Polled rather than asserted once, because the refreshed balance appears only after the
		// new screen reloads it; for example, 1000 shown before gives 1500.
		await(() -> String.valueOf(shown + 500).equals(text(refreshed, R.id.info_money)));
	}

	/** VIP：套餐、未选拒绝、盛付通卡下单与支付页；付款前不加天数，付款后个人中心显示VIP天数。 */
	@Test
	public void vipByShengpayCardGivesItsDaysWhenPaid() throws Exception {
		UserInfoActivity centre = personalCentre();
		// Baseline remaining VIP days read from the store's "vipUntil" entry for the user.
		int days = Store.daysLeft(user(), "vipUntil");
		centre.findViewById(R.id.btn_vip).performClick();
		PayTypeActivity types = next(centre, PayTypeActivity.class);
		assertEquals("开通/续费VIP", text(types, R.id.paytype_title));
		types.findViewById(R.id.paytype_shengpayCard).performClick();
		VipPayActivity vip = next(types, VipPayActivity.class);
		vip.findViewById(R.id.payvip_btn_surevip).performClick();
		assertEquals("请选择开通天数", toast());
		assertNull(shadowOf(vip).getNextStartedActivity());

		// The 28 option maps to a 90-day order with amount 28.00; the URL then also carries the
		// encoded description and the payType list.
		vip.findViewById(R.id.payvip_rmb_28).performClick();
		vip.findViewById(R.id.payvip_btn_surevip).performClick();
		ShengPayWapActivity page = next(vip, ShengPayWapActivity.class);
		JSONObject order = lastOrder();
		assertEquals("shengpay", order.getString("channel"));
		assertEquals(90, order.getInt("days"));
		assertEquals("28.00元开通90天", order.getString("body"));
		assertEquals("http://wap.bookpay.example/shengpay/order.jsp?orderNo=" + order.getString("orderNo")
				+ "&orderAmount=28.00&productName=VIP&productDesc=" + URLEncoder.encode("28.00元开通90天", "UTF-8")
				+ "&payType=PT018,PT020", loaded(page, R.id.alipay_webview));
		// Registering the order and opening the page must not add any days.
		assertEquals(days, Store.daysLeft(user(), "vipUntil"));

		assertTrue(BackendServer.markPaid(order.getString("orderNo")));
		bridgeOnlyOnItsHost(page, R.id.alipay_webview, "BackPayView");
		((ShengPayWapActivity) bridge(page, R.id.alipay_webview, "BackPayView")).payBack();
		page.findViewById(R.id.topbar_btn_back).performClick();
		UserInfoActivity refreshed = next(page, UserInfoActivity.class);
		await(() -> ("VIP用户,剩余天数：" + (days + 90) + "天").equals(text(refreshed, R.id.info_viptype)));
	}

	/** 充值金额：输入的金额顶替所选，输入“0”被清掉，清空后拒绝；盛付通页带输入金额与支付方式，未付款离开不回个人中心。 */
	@Test
	public void typedAmountReplacesThePresetAndEmptyIsRefused() throws Exception {
		UserInfoActivity centre = personalCentre();
		// Launched directly with the extras that the pay-type screen would send; ShengpayType
		// reappears as the payType at the end of the page URL.
		CZPayActivity cz = launch(CZPayActivity.class,
				new Intent().putExtra("type", "cz_shengpay").putExtra("ShengpayType", "PT005"));
		EditText typed = (EditText) cz.findViewById(R.id.paycz_rmb_other);
		// A preset is chosen first, so the assertions show that typed input overrides it.
		cz.findViewById(R.id.paycz_rmb_10).performClick();
		typed.setText("0");
		// A typed "0" is removed from the field at once rather than kept as an amount.
		assertEquals("", typed.getText().toString());
		typed.setText("7");
		// Typing 7 shows 700, so the order gets money 700 and the URL gets orderAmount=7.00.
		assertEquals("700", text(cz, R.id.paycz_money));
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		ShengPayWapActivity page = next(cz, ShengPayWapActivity.class);
		JSONObject order = lastOrder();
		assertEquals(700, order.getInt("money"));
		assertTrue(loaded(page, R.id.alipay_webview).contains("&orderAmount=7.00&productName="));
		assertTrue(loaded(page, R.id.alipay_webview).endsWith("&payType=PT005"));
		// Going back from an unpaid page starts no activity and leaves the order in the registered
		// state.
		page.findViewById(R.id.topbar_btn_back).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("registered", lastOrder().getString("status"));

		typed.setText("");
		// toast() reads the latest toast, so resetting here ensures the refusal text comes from
		// the next click.
		ShadowToast.reset();
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		assertEquals("请输入或选择充值金额", toast());
	}

	/** 新浪支付（360渠道隐藏，按支付方式页会发的意图打开）：签名后的订单数据经 GET_CLIENT_DATA.fetch() 交给页面。 */
	@Test
	public void sinaCheckoutHandsTheSignedOrderToThePage() throws Exception {
		personalCentre();
		// The sina entries are hidden on this channel, so the screen is opened with the intent the
		// pay-type screen would build; payType 30 is carried into both the order and the page
		// data.
		CZPayActivity cz = launch(CZPayActivity.class, new Intent().putExtra("type", "cz_sina").putExtra("payType", "30"));
		cz.findViewById(R.id.paycz_rmb_3).performClick();
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		JSONObject data = fetched(next(cz, SinaWapPayActivity.class));
		JSONObject order = lastOrder();
		assertEquals("sina", order.getString("channel"));
		assertEquals("30", order.getString("payType"));
		assertEquals(order.getString("orderNo"), data.getString("orderId"));
		// For the 3 preset the page receives orderAmount "300", in the same units as the stored
		// money and not as a decimal yuan string.
		assertEquals("300", data.getString("orderAmount"));
		assertEquals("充值", data.getString("productName"));
		assertEquals("30", data.getString("payType"));

		VipPayActivity vip = launch(VipPayActivity.class, new Intent().putExtra("type", "vip_sina").putExtra("payType", "10"));
		vip.findViewById(R.id.payvip_rmb_55).performClick();
		vip.findViewById(R.id.payvip_btn_surevip).performClick();
		data = fetched(next(vip, SinaWapPayActivity.class));
		order = lastOrder();
		assertEquals(order.getString("orderNo"), data.getString("orderId"));
		assertEquals(180, order.getInt("days"));
		// The 55 option gives a 180-day order whose page amount is 5400.
		assertEquals("5400", data.getString("orderAmount"));
		assertEquals("VIP", data.getString("productName"));
		assertEquals("10", data.getString("payType"));
	}

	/** 短信支付：运营商与省份，未开通的地区提示；有通道时显示资费，确认后发出短信并回个人中心。 */
	@Test
	public void smsPayFollowsCarrierAndProvince() throws Exception {
		personalCentre();
		PaySmsActivity sms = launch(PaySmsActivity.class, new Intent().putExtra("type", "cz_sms"));
		Spinner yys = (Spinner) sms.findViewById(R.id.sms_spinner_yys), area = (Spinner) sms.findViewById(R.id.sms_spinner_area);
		// Area index 5 with the default carrier has no channel, so submit shows the
		// unavailable-region text.
		area.setSelection(5);
		sms.findViewById(R.id.sms_btn_submit).performClick();
		await(() -> texts(sms.getWindow().getDecorView()).contains("目前此地区还未开通充值入会服务"));
		// Carrier index 2 hides the province spinner altogether.
		yys.setSelection(2);
		await(() -> area.getVisibility() == View.GONE);
		yys.setSelection(0);
		area.setSelection(0);
		sms.findViewById(R.id.sms_btn_submit).performClick();
		// Carrier 0 with area 0 has a channel, and its tariff note appears after submit.
		await(() -> texts(sms.getWindow().getDecorView()).contains("注：资费2元，发送即充值200文"));
		assertEquals("充值200文", text(sms, R.id.sms_txt_rmb_remark));
		sms.findViewById(R.id.sms_txt_rmb).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("充值200文", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// The left dialog button confirms; the SMS goes out with the destination and text checked
		// below, and the next screen is asked to refresh.
		dialog.findViewById(R.id.custom_dialog_btn_left).performClick();
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10661234", sent.getDestinationAddress());
		assertEquals("CZ200", sent.getText());
		assertEquals("true", nextStarted(sms).getStringExtra("refresh"));
	}

	/** MM计费：初始化、经替身下单默认未付款（不加钱）；测试设为已付款后充值与VIP由 processCZResult/processVIPResult 入账。 */
	@Test
	public void mmBillingCreditsOnlyPaidOrders() throws Exception {
		personalCentre();
		int money = user().getInt("money"), days = Store.daysLeft(user(), "vipUntil");
		PayMMActivity cz = launch(PayMMActivity.class, new Intent().putExtra("type", "cz_mm"));
		assertEquals("账户充值", text(cz, R.id.paytype_mm_title));
		cz.findViewById(R.id.paycz_rmb_5).performClick();
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		// Before the flag is set, the result toast gives the unpaid reason and the balance stays
		// the same.
		assertEquals("订购结果:" + Purchase.getReason(Purchase.ORDER_UNPAID), toast());
		assertEquals(money, user().getInt("money"));

		// Once marked paid, the same 5 preset credits 500 through the success path.
		Purchase.setPaidForTest(true);
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		await(() -> "充值成功".equals(toast()));
		assertEquals(money + 500, user().getInt("money"));
		cz.findViewById(R.id.paytype_mm_back).performClick();
		UserInfoActivity refreshed = next(cz, UserInfoActivity.class);
		await(() -> String.valueOf(money + 500).equals(text(refreshed, R.id.info_money)));

		// The paid flag is still true here, so the 28 option is credited at once, adding 91 days
		// on this channel.
		PayMMActivity vip = launch(PayMMActivity.class, new Intent().putExtra("type", "vip_mm"));
		vip.findViewById(R.id.payvip_rmb_28).performClick();
		vip.findViewById(R.id.payvip_btn_surevip).performClick();
		await(() -> "开通VIP成功".equals(toast()));
		assertEquals(days + 91, Store.daysLeft(user(), "vipUntil"));
	}

	/** 个人中心：从应用启动，点“个人中心”，在登录框登录测试用户。 */
	private static UserInfoActivity personalCentre() throws Exception {
		// The personal-centre tab opens a login dialog; the user store is then checked against
		// MOBILE with this password.
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_person).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.loginview_mobile)).setText(MOBILE);
		((EditText) login.findViewById(R.id.loginview_pwd)).setText("8000");
		login.findViewById(R.id.loginview_login).performClick();
		return next(main, UserInfoActivity.class);
	}

	/** 打开 from 接着启动的界面（须为 type）。 */
	private static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
		// The started intent must name the expected class, and it is launched as it is, so its
		// extras reach the new screen.
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	private static String text(Activity a, int id) {
		// Trimmed so that padding whitespace in layout text does not affect comparisons.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static String loaded(Activity page, int web) {
		return shadowOf((WebView) page.findViewById(web)).getLastLoadedUrl();
	}

	private static Object bridge(Activity page, int web, String name) {
		// Returns the object added under this name to the shadowed WebView, or null if none is
		// currently registered.
		return shadowOf((WebView) page.findViewById(web)).getJavascriptInterface(name);
	}

	/** 新浪页：加载的是支付页，页面取到的订单数据，其签名与内容相符。 */
	private static JSONObject fetched(SinaWapPayActivity page) throws Exception {
		// The sina page must load the first block page URL from PartnerConfig.
		assertEquals(PartnerConfig.blockhtmlUrl(0), loaded(page, R.id.qWeb));
		JSONObject data = new JSONObject(((SinaWapPayActivity.JsToJava) bridge(page, R.id.qWeb, "GET_CLIENT_DATA")).fetch());
		HtmlPayData signed = new HtmlPayData();
		// Each public field of HtmlPayData is filled by name from the fetched JSON; a missing key
		// throws JSONException and fails the test. signMsg is set to null so it is not part of its
		// own content.
		for (java.lang.reflect.Field f : HtmlPayData.class.getFields())
			f.set(signed, "signMsg".equals(f.getName()) ? null : data.getString(f.getName()));
		// The sign is recomputed from the copied fields using mode "1" and the partner key, and
		// must equal the signMsg the page received.
		assertEquals(RequestParameterUtil.getSign(signed.getSignContent(), "1", PartnerConfig.key), data.getString("signMsg"));
		bridgeOnlyOnItsHost(page, R.id.qWeb, "GET_CLIENT_DATA");
		return data;
	}

	/** 支付页链到别的站点：那里的页面没有接口；按返回键回到支付页，接口又在。 */
	private static void bridgeOnlyOnItsHost(Activity page, int web, String name) {
		WebView view = (WebView) page.findViewById(web);
		ShadowWebView shadow = shadowOf(view);
		// The current page is pushed to history so that the back key has an entry to return to.
		shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
		// The WebView client is given a link to another host, and the named interface must then be
		// gone.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://gateway.example/pay");
		shadow.pushEntryToHistory("http://gateway.example/pay");
		assertNull(shadow.getJavascriptInterface(name));
		// The back key on the activity returns to the pay page, and the interface must be
		// registered again.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(shadow.getJavascriptInterface(name));
	}

	private static String toast() throws Exception {
		// Yields what await gives for the latest toast's text, which is null while no toast has
		// been shown.
		return await(() -> ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	private static JSONObject user() {
		return BackendServer.store().user(MOBILE);
	}

	private static JSONObject lastOrder() {
		// Size and get run under the store's monitor so they act as one step against other code
		// that locks the store; an empty list would throw, so this is called only after an order
		// was made.
		synchronized (BackendServer.store()) {
			return BackendServer.store().orders.get(BackendServer.store().orders.size() - 1);
		}
	}
}
