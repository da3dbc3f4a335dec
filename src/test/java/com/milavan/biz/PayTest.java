/*
 * Drives each web payment service (Alipay, ShengPay, Sina) to submit an order from a host
 * activity. It then checks both the payment page intent that was started and the order the backend
 * store recorded, and that money or VIP days change only after BackendServer.markPaid, and only
 * once. MM billing results are fed through IAPListener and IAPHandler into a PayMMActivity, and
 * SMS channels are looked up by carrier and province. user() and order() read the live shared
 * backend store, so later checks see earlier credits. The static Purchase paid flag outlives a
 * test and is reset after each one.
 */
package com.milavan.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import backend.BackendServer;
import backend.Store;

import com.comm.user.User;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.activity.AlipayPayActivity;
import com.milavan.activity.PayMMActivity;
import com.milavan.activity.ShengPayWapActivity;
import com.milavan.activity.SinaWapPayActivity;
import com.milavan.entity.SMSWayVO;
import com.milavan.port.mobilemm.IAPHandler;
import com.milavan.port.mobilemm.IAPListener;
import com.milavan.port.sina.data.HtmlPayData;
import com.milavan.port.sina.pay.PartnerConfig;
import com.milavan.port.sina.pay.RequestParameterUtil;

import mm.purchasesdk.Purchase;

/**
 * 支付：网页支付的下单（支付宝、盛付通、新浪）、MM计费结果确认、短信通道。
 * 只有服务器确认付款（markPaid 或 MM 结果）才加钱/加VIP天数。
 */
public class PayTest extends AppTest {

	/**
	 * Runs after every test because mmBillingIsConfirmedOnlyWhenPaid turns the static paid flag
	 * on. Without this reset, a later MM test would start out already paid and never see the
	 * unpaid path.
	 */
	@After
	public void unpaid() {
		Purchase.setPaidForTest(false);
	}

	/** 支付宝充值：订单登记为未付款，支付页带订单号；只有 markPaid 才加钱，且只加一次。 */
	@Test
	public void alipayTopUpIsRegisteredAndCreditedOnlyWhenPaid() throws Exception {
		// The order below carries userID "1001" only because of this login;
		// orderWithoutUserIdFailsWithAToast shows the same call from a host without a login being
		// rejected.
		Activity host = loggedInHost();
		int before = user().getInt("money");
		// The arguments map onto the order as the asserts show: "500" becomes money 500, "5.00"
		// the RMB extra, then subject, body, "0" days and the type extra "cz_alipay".
		new AlipayService(host, "500", "5.00", "充值", "5.00元充值500文", "0", "cz_alipay").submitOrder();
		Intent page = nextStarted(host);
		assertEquals(AlipayPayActivity.class.getName(), page.getComponent().getClassName());
		String no = page.getStringExtra("orderNo");
		assertEquals(25, no.length());
		assertEquals("充值", page.getStringExtra("subject"));
		assertEquals("5.00", page.getStringExtra("RMB"));
		assertEquals("cz_alipay", page.getStringExtra("type"));
		JSONObject order = order(no);
		assertEquals("alipay", order.getString("channel"));
		assertEquals("1001", order.getString("userID"));
		assertEquals(500, order.getInt("money"));
		assertEquals("5.00元充值500文", order.getString("body"));
		assertEquals("registered", order.getString("status"));
		assertEquals(before, user().getInt("money"));
		// markPaid returns true and credits the 500 the first time. The repeat returns false and
		// leaves the balance at before + 500, so a duplicate payment notice is never credited
		// twice.
		assertTrue(BackendServer.markPaid(no));
		assertEquals(before + 500, user().getInt("money"));
		assertFalse(BackendServer.markPaid(no));
		assertEquals(before + 500, user().getInt("money"));
	}

	/** 盛付通开通VIP（28元90天，按 VipPayActivity 的传值）：支付页带 body 与支付方式；付款后VIP加90天。 */
	@Test
	public void shengPayVipOrderGivesDaysWhenPaid() throws Exception {
		Activity host = loggedInHost();
		int days = Store.daysLeft(user(), "vipUntil");
		// An empty money string with days "90" is recorded as money 0 and days 90, and PAYTYPE_2
		// reaches the page as payType "PT005".
		new ShengPayService(host, "", "28.00", "VIP", "28.00元开通90天", "90", "vip_shengpay", ShengPayService.PAYTYPE_2)
				.submitOrder();
		Intent page = nextStarted(host);
		assertEquals(ShengPayWapActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("28.00元开通90天", page.getStringExtra("body"));
		assertEquals("PT005", page.getStringExtra("payType"));
		assertEquals("vip_shengpay", page.getStringExtra("type"));
		JSONObject order = order(page.getStringExtra("orderNo"));
		assertEquals("shengpay", order.getString("channel"));
		assertEquals(90, order.getInt("days"));
		assertEquals(0, order.getInt("money"));
		// Registering the order alone adds no VIP days; only the markPaid call below adds the 90.
		assertEquals(days, Store.daysLeft(user(), "vipUntil"));
		assertTrue(BackendServer.markPaid(order.getString("orderNo")));
		assertEquals(days + 90, Store.daysLeft(user(), "vipUntil"));
		assertEquals(1, Store.vipState(user()));
	}

	/** 新浪支付：登记的订单号进入签名后的支付数据；内容一变签名就变。 */
	@Test
	public void sinaOrderCarriesSignedPayData() throws Exception {
		Activity host = loggedInHost();
		// PAYTYPE_1 is recorded on the order, and carried in the pay data, as payType "30".
		new SinaService(host, "300", "3.00", "充值", "3.00元充值300文", "0", "cz_sina", SinaService.PAYTYPE_1).submitOrder();
		Intent page = nextStarted(host);
		assertEquals(SinaWapPayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(0, page.getIntExtra("mode", -1));
		assertEquals("cz_sina", page.getStringExtra("type"));
		HtmlPayData data = (HtmlPayData) page.getSerializableExtra("payData");
		JSONObject order = order(data.orderId);
		assertEquals("sina", order.getString("channel"));
		assertEquals("30", order.getString("payType"));
		assertEquals(300, order.getInt("money"));
		assertEquals("300", data.orderAmount);
		assertEquals("30", data.payType);
		JSONObject info = new JSONObject(page.getStringExtra("info"));
		assertEquals(data.orderId, info.getString("orderId"));
		assertEquals(data.signMsg, info.getString("signMsg"));
		// Recomputes the signature from the pay data's own sign content with "1" and
		// PartnerConfig.key. It must be 32 characters long and equal the signMsg the service put
		// in the page.
		String sign = RequestParameterUtil.getSign(data.getSignContent(), "1", PartnerConfig.key);
		assertEquals(32, sign.length());
		assertEquals(sign, data.signMsg);
		// Raising the amount from 300 to 30000 must change the signature. Putting the 300 back but
		// signing with another key must also differ, so both the content and the key feed the
		// signature.
		data.orderAmount = "30000";
		assertNotEquals(sign, RequestParameterUtil.getSign(data.getSignContent(), "1", PartnerConfig.key));
		assertNotEquals(sign, RequestParameterUtil.getSign(data.getSignContent().replace("30000", "300"), "1", "OTHERKEY"));
	}

	/** 未登录（userID 为空）下单：订单号不越界，服务器拒绝，提示失败，不进支付页。 */
	@Test
	public void orderWithoutUserIdFailsWithAToast() throws Exception {
		// A plain activity with no login, so every order below is submitted without a userID.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Snapshot of the stored order count; it is unchanged at the end, so none of the three
		// rejected orders was kept.
		int orders = BackendServer.store().orders.size();
		new AlipayService(host, "100", "1.00", "充值", "1.00元充值100文", "0", "cz_alipay").submitOrder();
		assertEquals("订单提交失败，请联系客服", awaitToast());
		// Clears the previous toast, whose text is identical; otherwise awaitToast would return
		// the old one at once.
		ShadowToast.reset();
		new ShengPayService(host, "100", "1.00", "充值", "1.00元充值100文", "0", "cz_shengpay", ShengPayService.PAYTYPE_3).submitOrder();
		assertEquals("订单提交失败，请联系客服", awaitToast());
		ShadowToast.reset();
		new SinaService(host, "100", "1.00", "充值", "1.00元充值100文", "0", "cz_sina", SinaService.PAYTYPE_2).submitOrder();
		assertEquals("订单提交失败，请联系客服", awaitToast());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(orders, BackendServer.store().orders.size());
	}

	/**
	 * MM计费（PayMMActivity 接上 IAPListener/IAPHandler）：未付款时提示原因、不加钱；
	 * SDK 报 104（已订购）也确认入账；同一订单再报不重复加；VIP 按 5元15天。
	 */
	@Test
	public void mmBillingIsConfirmedOnlyWhenPaid() throws Exception {
		loggedInHost();
		int before = user().getInt("money");
		PayMMActivity cz = launch(PayMMActivity.class, new Intent().putExtra("type", "cz_mm"));
		cz.findViewById(R.id.paycz_rmb_5).performClick();
		cz.findViewById(R.id.paycz_btn_surecz).performClick();
		// With the paid flag reset to false, the SDK reports ORDER_UNPAID. The toast shows that
		// reason, and neither the balance nor paystatus changes.
		assertEquals("订购结果:" + Purchase.getReason(Purchase.ORDER_UNPAID), awaitToast());
		assertEquals(before, user().getInt("money"));
		assertNotEquals(100, cz.paystatus);

		ShadowToast.reset();
		HashMap<String, String> map = new HashMap<String, String>();
		// nanoTime makes the order ID new on each run, so the store never already holds it as
		// paid.
		map.put("OrderId", "MM104" + System.nanoTime());
		IAPListener listener = new IAPListener(new IAPHandler(cz));
		// Code 104 is confirmed like a success: the 5-yuan button clicked earlier yields 500 wen,
		// and paystatus becomes 100.
		listener.onBillingFinish(104, map);
		assertEquals("充值成功", awaitToast());
		assertEquals(100, cz.paystatus);
		assertEquals(before + 500, user().getInt("money"));
		assertEquals("mm", order(map.get("OrderId")).getString("channel"));
		ShadowToast.reset();
		// The same order ID reported a second time gives the failure toast, and the balance stays
		// at before + 500.
		listener.onBillingFinish(104, map);
		assertEquals("充值失败", awaitToast());
		assertEquals(before + 500, user().getInt("money"));

		// With the flag on, the VIP purchase completes at once; the 5-yuan VIP button adds 15
		// days.
		Purchase.setPaidForTest(true);
		ShadowToast.reset();
		PayMMActivity vip = launch(PayMMActivity.class, new Intent().putExtra("type", "vip_mm"));
		int days = Store.daysLeft(user(), "vipUntil");
		vip.findViewById(R.id.payvip_rmb_5).performClick();
		vip.findViewById(R.id.payvip_btn_surevip).performClick();
		assertEquals("开通VIP成功", awaitToast());
		assertEquals(days + 15, Store.daysLeft(user(), "vipUntil"));
	}

	/** 短信通道：有通道的省份给出号码与内容，没有的为 null；联通不分省。 */
	@Test
	public void smsWayByCarrierAndProvince() throws Exception {
		SMSWay way = new SMSWay(Robolectric.buildActivity(Activity.class).setup().get());
		// The first argument selects the carrier and the second the province, as the test name
		// orders them. Carrier "1" has a top-up channel for province "7" but no VIP channel there.
		SMSWayVO cz = way.getCzSmsWay("0", "0");
		assertEquals("2", cz.getRMB());
		assertEquals("10661234", cz.getReceivePhone());
		assertEquals("CZ200", cz.getContent());
		assertEquals("4000000000", cz.getKfPhone());
		assertEquals("VIP15", way.getVipSmsWay("0", "0").getContent());
		assertNull(way.getCzSmsWay("0", "5"));
		assertNull(way.getVipSmsWay("1", "7"));
		assertEquals("LTCZ200", way.getCzSmsWay("1", "7").getContent());
	}

	/** 以测试用户 1001 登录后的界面（下单用其 user/userID）。 */
	private static Activity loggedInHost() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// login returns 0 on success; the tests below rely on the store's user for this account
		// being the one with userID 1001.
		assertEquals(0, new User(host).login("13800138000", "8000"));
		return host;
	}

	private static JSONObject user() {
		return BackendServer.store().user("13800138000");
	}

	private static JSONObject order(String no) {
		// Reads under the store's lock, the same lock other steps hold while the store is being
		// changed.
		synchronized (BackendServer.store()) {
			return BackendServer.store().order(no);
		}
	}

	private static String awaitToast() throws Exception {
		// Polls until a toast exists and returns its text, which assumes the toast's view is a
		// TextView.
		return await(() -> ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
