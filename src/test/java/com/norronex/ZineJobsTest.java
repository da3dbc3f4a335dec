/*
 * Walks the member zine from app start. zine() seeds the backend user's VIP days and balance and
 * the device's reading days and gift balance, starts the app, optionally logs in, and opens
 * EbookTodayActivity, keeping main and the controller in static fields for the tests. The tests
 * then tap through the menu, the purchase dialogs, the back-issue activity, comments, shares, the
 * More page and the scanner. Activity results are handed back by hand with back() or
 * receiveResult. Replies arrive off the main thread, so checks poll with await, and some steps
 * lock the backend store to hold a reply back.
 */
package com.norronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import backend.BackendServer;
import backend.Store;

import com.comm.share.sina.SinaWeiboShareUtil;
import com.comm.share.tengxun.api.TAPI;
import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.activity.MoreCommentActivity;
import com.milavan.activity.NoticeActivity;
import com.milavan.activity.PayTypeActivity;
import com.norronex.article.activity.EbookCommentActivity;
import com.norronex.menu.activity.EbookTodayActivity;
import com.norronex.more.activity.EbookMoreActivity;
import com.norronex.old.activity.EbookOldActivity;
import com.norronex.share.activity.EbookRenRenActivity;
import com.norronex.share.activity.EbookSinaActivity;
import com.norronex.share.activity.EbookTengXunActivity;
import com.renn.rennsdk.RennService;
import com.zxing.activity.CaptureActivity;

/**
 * 会员专区：从应用启动、主页“会员专区”（zineisopen 为开放）进入今日最新，经文章、购买窗口、往期、评论、分享、更多与扫码。
 * 每个测试先设好服务器上测试用户与本机激活账户的VIP、专区天数与余额。
 */
public class ZineJobsTest extends AppTest {
	private static final String MOBILE = "13800138000";
	/**
	 * Set by zine() on every call. Tests click the main tabs through it, and the controller is
	 * used to pause and resume the zine page.
	 */
	private static Activity main;
	private static ActivityController<EbookTodayActivity> zine;

	@Before
	public void dayMode() {
		// 日夜模式、价格表与扫描说明是这些界面的静态状态，每个测试从日间、空价格表、未取说明开始
		EbookMoreActivity.isNight = false;
		// An empty table means zine()'s wait for days.length > 0 only ends once this test's zine
		// has loaded its own price table.
		EbookTodayActivity.days = new String[0];
		CaptureActivity.maganame = null;
	}

	/** 入口：开放时两处“会员专区”都进今日最新，按栏目列出本期目录、期号与剩余阅读天数；关闭时转公告页。 */
	@Test
	public void todaysIssueListsItsMenuByColumn() throws Exception {
		// A guest with no VIP, 3 reading days, a balance of 500 and no gift balance.
		EbookTodayActivity today = zine(false, 0, 3, 500, 0);
		assertEquals(Arrays.asList("头条故事", "雪夜来客", "大雪封山的夜里来了一位客人。", "桥头茶摊", "一个茶摊，半部人间。", "幽默天地",
				"聪明的驴", "驴比主人还聪明。", "新来的邮差", "邮差送错了信。"), texts(today.findViewById(R.id.today_menu)));
		assertEquals("今日最新 " + date(0), text(today, R.id.today_title));
		await(() -> "剩余阅读天数：3天".equals(text(today, R.id.today_days)));
		// The second entry point must start the same EbookTodayActivity.
		main.findViewById(R.id.tab_remark3).performClick();
		assertEquals(EbookTodayActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		JSONObject open = BackendServer.store().seed.getJSONObject("zineopen");
		// Closing the zine in the seed data turns the entry into the notice page; the finally
		// block reopens it so that later tests still get in.
		open.put("isopen", "false");
		try {
			main.findViewById(R.id.tab_remark).performClick();
			assertEquals(NoticeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		} finally {
			open.put("isopen", "true");
		}
	}

	/** 目录出错的图片与提示：期刊已不存在（404，errorkey 3）、服务器连不上（1；往期页的提示在UI线程弹出，确定后关页）、无网络（2）。 */
	@Test
	public void menuErrorsShowTheirPictures() throws Exception {
		// A member with 30 VIP days, because the back-issue page is open only to VIP members.
		EbookTodayActivity today = zine(true, 30, 0, 500, 0);
		EbookOldActivity old = openOld(today);
		pickMonth(old, LocalDate.now().minusDays(40));
		// The issue from 40 days ago was just listed and is now removed, so opening it gets a 404
		// and the errorkey-3 picture. The lock keeps the server from reading the list mid-change.
		synchronized (BackendServer.store()) {
			BackendServer.store().issues.remove(Store.find(BackendServer.store().issues, "kqno", kqno(40)));
		}
		row(old).findViewById(R.id.list_old_left).performClick();
		back(today, old);
		errorShown(today, R.drawable.error03, "服务器繁忙，请稍后再试");

		old = openOld(today);
		// With the server stopped, the connection fails (error picture 1). The finally block
		// restarts it so later steps and tests can reach it.
		BackendServer.stop();
		try {
			old.findViewById(R.id.old_today).performClick();
			back(today, old);
			errorShown(today, R.drawable.error01, "网络连接超时，请稍后再试");
			today.findViewById(R.id.today_old).performClick();
			// Launches the back-issue page for real, so its own load fails and it shows the
			// network dialog on the UI thread; dismissing that dialog finishes the page.
			EbookOldActivity down = launch(EbookOldActivity.class, shadowOf(today).getNextStartedActivityForResult().intent);
			Dialog notice = await(() -> showing(R.id.message));
			assertEquals("网络连接异常，请检查网络正确连接后重新进入！", text(notice, R.id.message));
			notice.findViewById(R.id.negativeButton).performClick();
			assertTrue(down.isFinishing());
		} finally {
			BackendServer.start();
		}
		old = openOld(today);
		// With no active network the zine shows error picture 2 instead of trying the server.
		shadowOf((ConnectivityManager) today.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		old.findViewById(R.id.old_today).performClick();
		back(today, old);
		errorShown(today, R.drawable.error02, "网络异常，请检查网络连接");
	}

	/** 文章：无天数的游客被请登录；登录后仍无天数的会员得到购买窗口，以余额买7天，读到该文、显示剩余天数，服务器扣费加天。 */
	@Test
	public void memberWithoutDaysBuysDaysAndReads() throws Exception {
		// A guest with no reading days, so opening an article brings up the activation window.
		EbookTodayActivity today = zine(false, 0, 0, 500, 0);
		Dialog window;
		// Any network call from the main thread now throws. The window's scan message can
		// therefore only appear if it is fetched on a worker thread. The finally block restores
		// the selector.
		ProxySelector plain = refuseNetworkOnMainThread(); // 窗口的扫描说明在工作线程上取
		try {
			tap(today, "桥头茶摊");
			window = await(() -> showing(R.id.today_activation_login));
			await(() -> "扫描杂志上的二维码，免费获赠阅读天数".equals(text(window, R.id.scanmsgleft)));
		} finally {
			ProxySelector.setDefault(plain);
		}
		window.findViewById(R.id.today_activation_login).performClick();
		login(ShadowDialog.getLatestDialog());
		// null because logging in from the window leaves the purchase window open, so no article
		// needs tapping.
		Dialog chose = buyWindow(today, null);
		assertEquals(Arrays.asList("购买选择", "7天", "(100文)", "30天", "(300文)", "90天", "(800文)", "确定", "取消"),
				texts(chose.getWindow().getDecorView()));
		chose.findViewById(R.id.member_chosebuy_true).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The balance of 500 and the 7-day price of 100 come from the seeded user and the price
		// table.
		assertEquals("您当前的余额为 500 文，购买7天 故事会数字版 需付费 100 文.", text(confirm, R.id.member_buy_img));
		confirm.findViewById(R.id.member_buy_true).performClick();
		Dialog done = await(() -> showing(R.id.camera_error_ok));
		assertEquals("购买成功！", text(done, R.id.camera_error_msg));
		done.findViewById(R.id.camera_error_ok).performClick();
		await(() -> today.findViewById(R.id.today_item_scroll).getVisibility() == View.VISIBLE);
		assertEquals("桥头茶摊", text(today, R.id.item_title));
		assertTrue(text(today, R.id.item_content).startsWith("桥头有个茶摊"));
		await(() -> "剩余阅读天数：7天".equals(text(today, R.id.today_days)));
		// 500 - 100 = 400 is left, and the server added 7 zine days.
		assertEquals(400, user().getInt("money"));
		assertEquals(7, Store.daysLeft(user(), "zineUntil"));
	}

	/** 余额：余额+赠送余额够就可买，服务器先扣余额再扣赠送；不够时提示充值进充值页；“开通VIP”与非VIP点往期都进VIP页。 */
	@Test
	public void purchaseWindowCountsTheGiftBalanceAndOffersRechargeAndVip() throws Exception {
		// A member with 50 money and 100 gift balance, 150 in all.
		EbookTodayActivity today = zine(true, 0, 0, 50, 100);
		Dialog chose = buyWindow(today, "雪夜来客");
		// The option tagged "1" leads to the low-balance dialog, so its price exceeds the combined
		// 150.
		chose.getWindow().getDecorView().findViewWithTag("1").performClick();
		chose.findViewById(R.id.member_chosebuy_true).performClick();
		Dialog low = ShadowDialog.getLatestDialog();
		assertEquals("您当前的余额不足,请先进行充值后再次进行购买.", text(low, R.id.member_buy_img));
		low.findViewById(R.id.member_buy_true).performClick();
		// Confirming the low-balance dialog opens PayTypeActivity with type "CZ".
		assertEquals("CZ", payType(today));

		tap(today, "雪夜来客");
		await(() -> showing(R.id.today_member_vip)).findViewById(R.id.today_member_vip).performClick();
		assertEquals("VIP", payType(today));

		buyWindow(today, "雪夜来客").findViewById(R.id.member_chosebuy_true).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The shown balance is money plus gift balance: 50 + 100 = 150.
		assertEquals("您当前的余额为 150 文，购买7天 故事会数字版 需付费 100 文.", text(confirm, R.id.member_buy_img));
		confirm.findViewById(R.id.member_buy_true).performClick();
		await(() -> showing(R.id.camera_error_ok));
		assertEquals("购买成功！", text(ShadowDialog.getLatestDialog(), R.id.camera_error_msg));
		// The 100 is charged from money first (50 → 0), then the other 50 from the gift balance
		// (100 → 50).
		assertEquals(0, user().getInt("money"));
		assertEquals(50, BackendServer.store().device(user().getString("userKey")).getInt("jmoney"));

		// Not a VIP, so "往期" shows the VIP dialog instead of starting the back-issue page.
		today.findViewById(R.id.today_old).performClick();
		Dialog vip = ShadowDialog.getLatestDialog();
		assertEquals("过往期刊仅对VIP会员开放！", text(vip, R.id.member_tovip_img));
		vip.findViewById(R.id.member_tovip_true).performClick();
		assertEquals("VIP", payType(today));
	}

	/** 往期（VIP）：年月限在2012年1月至本月；一月的各期带VIP标记，已购的带购买标记；选中一期回专区显示其目录、可读其文章；“今日”回到今日最新。 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 行里的日期按真实字宽排开，标记图要有位置
	public void backIssuesOpenInTheZine() throws Exception {
		EbookTodayActivity today = zine(true, 30, 0, 500, 0);
		EbookOldActivity old = openOld(today);
		DatePicker picker = picker(old);
		int year = picker.getYear(), month = picker.getMonth();
		// June 2011 is clamped up to January 2012, so year*12+month equals 2012*12 + 0.
		picker.updateDate(2011, 5, 1);
		assertEquals(2012 * 12, picker.getYear() * 12 + picker.getMonth());
		// January of next year is clamped down to the current month.
		picker.updateDate(year + 1, 0, 1);
		assertEquals(year * 12 + month, picker.getYear() * 12 + picker.getMonth());
		// The dates were set without confirming, so the picker dialog is closed unused.
		ShadowDialog.getLatestDialog().dismiss();
		LocalDate back = LocalDate.now().minusDays(40);
		pickMonth(old, back);
		assertEquals(back.getYear() + "年 " + back.getMonthValue() + "月", text(old, R.id.showtime));
		assertEquals(Arrays.asList(date(40)), texts(row(old)));
		assertEquals(R.drawable.small_vip, mark(row(old)));

		// A bought entry is "userID|kq" plus the issue number; with it, the row's mark switches
		// from the VIP picture to the bought picture.
		synchronized (BackendServer.store()) {
			BackendServer.store().bought.add("1001|kq" + kqno(40));
		}
		pickMonth(old, back);
		assertEquals(R.drawable.small_bug, mark(row(old)));
		row(old).findViewById(R.id.list_old_left).performClick();
		// 273 is the result code for choosing an issue; choosing "今日" below returns 546 instead.
		assertEquals(273, shadowOf(old).getResultCode());
		back(today, old);
		await(() -> ("往期 " + date(40)).equals(text(today, R.id.today_title)));
		assertEquals(Arrays.asList("头条故事", "船家女", "江上的船家女。", "卖伞的人", "只在晴天卖伞。", "夜读", "空房间", "那间房总是锁着。",
				"最后一班渡船", "渡船要停了。"), texts(today.findViewById(R.id.today_menu)));
		tap(today, "船家女");
		await(() -> today.findViewById(R.id.today_item_scroll).getVisibility() == View.VISIBLE);
		assertTrue(text(today, R.id.item_content).startsWith("江上有个船家女"));

		EbookOldActivity again = openOld(today);
		again.findViewById(R.id.old_today).performClick();
		assertEquals(546, shadowOf(again).getResultCode());
		back(today, again);
		await(() -> ("今日最新 " + date(0)).equals(text(today, R.id.today_title)));
	}

	/** 评论：空内容被拒，有内容时关闭先询问；服务器忙时提示失败、内容留下；发表后回专区，服务器有此评论；夜间模式的评论列表最新在前，支持只算一次。 */
	@Test
	public void commentsArePostedListedAndSupportedOnce() throws Exception {
		// A VIP member, so the article opens without a purchase window.
		EbookTodayActivity today = zine(true, 30, 0, 500, 0);
		tap(today, "雪夜来客");
		await(() -> today.findViewById(R.id.today_item_scroll).getVisibility() == View.VISIBLE);
		today.findViewById(R.id.item_comment).performClick();
		EbookCommentActivity write = launch(EbookCommentActivity.class, shadowOf(today).getNextStartedActivityForResult().intent);
		write.findViewById(R.id.comment_send).performClick();
		// An empty comment is refused before anything is sent.
		assertEquals("请填写评论内容", toast());
		((EditText) write.findViewById(R.id.comment_content)).setText("雪夜真好看");
		write.findViewById(R.id.comment_close).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否取消评论"));
		// Answering no to the cancel question must keep the page open with the text intact.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(write.isFinishing());
		// Every request in the block gets a 503, so the send fails. The text stays, and the plain
		// send after the block posts it.
		answering(503, () -> { // 服务器忙（503）：提示失败，留下已写的评论
			ShadowToast.reset();
			write.findViewById(R.id.comment_send).performClick();
			assertEquals("评论失败", toast());
			return null;
		});
		write.findViewById(R.id.comment_send).performClick();
		await(() -> write.isFinishing());
		assertEquals("评论成功", toast());
		// 3 is the result code the comment page finishes with after a successful post.
		assertEquals(3, shadowOf(write).getResultCode());
		JSONObject posted = BackendServer.store().comments.get(BackendServer.store().comments.size() - 1);
		// The stored comment links article 401 to user 1001 with the text written above.
		assertEquals("401|1001|雪夜真好看", posted.getInt("cid") + "|" + posted.getString("userID") + "|" + posted.getString("discontent"));

		// Night mode is a static flag read when the list page is built, so it must be set before
		// launching.
		EbookMoreActivity.isNight = true;
		today.findViewById(R.id.item_morecomment).performClick();
		Intent list = shadowOf(today).getNextStartedActivityForResult().intent;
		assertEquals("1", list.getStringExtra("falg"));
		MoreCommentActivity more = launch(MoreCommentActivity.class, list);
		assertEquals(Color.BLACK, ((ColorDrawable) more.findViewById(R.id.morecommentroot).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) more.findViewById(R.id.word_title)).getCurrentTextColor());
		ViewGroup rows = (ViewGroup) more.findViewById(R.id.morediscussContent);
		// Newest first: the comment just posted is row 0, with zero support.
		assertEquals(Arrays.asList("会员故事迷", posted.getString("adate"), "顶", "0", "雪夜真好看"), texts(rows.getChildAt(0)));
		assertEquals("手机用户", text(rows.getChildAt(1), R.id.dis_item_username));
		rows.getChildAt(0).findViewById(R.id.dis_item_top).performClick();
		assertEquals("感谢您的支持！", toast());
		// The first support raises the count to 1. A second support from the same user, even on
		// another row, is refused, and the server keeps support at 1.
		assertEquals("1", text(rows.getChildAt(0), R.id.dis_item_topcount));
		rows.getChildAt(1).findViewById(R.id.dis_item_top).performClick();
		assertEquals("您已参加过点评！", toast());
		assertEquals(1, posted.getInt("support"));
		EbookMoreActivity.isNight = false;
		MoreCommentActivity day = launch(MoreCommentActivity.class, list);
		assertEquals(Color.WHITE, ((ColorDrawable) day.findViewById(R.id.morecommentroot).getBackground()).getColor());
	}

	/** 分享：新浪字数计数（第一次改动起，超限禁用）；目录分享带本页截屏，新浪、腾讯、人人各取分享地址的第1、2、3个；文章分享带文章地址与默认图。 */
	@Test
	public void sharesCarryTheLinkAndPicturePerSite() throws Exception {
		EbookTodayActivity today = zine(false, 0, 3, 500, 0);
		EbookSinaActivity sina = share(today, R.id.today_share, R.id.share_sina, EbookSinaActivity.class);
		// Before any edit the counter shows 80 left; it starts counting on the first change.
		assertEquals("还可输入80字", text(sina, R.id.sinaresidue));
		EditText edit = (EditText) sina.findViewById(R.id.sina_edit);
		edit.setText(new String(new char[130]).replace('\0', '字'));
		// 130 characters is 9 over, and 2 characters leaves 119, so the edit box allows 121
		// characters; over the limit, the share button is disabled.
		assertEquals("已经超过9字", text(sina, R.id.sinaresidue));
		assertFalse(sina.findViewById(R.id.sina_share).isEnabled());
		edit.setText("好看");
		assertEquals("还可输入119字", text(sina, R.id.sinaresidue));
		sina.findViewById(R.id.sina_share).performClick();
		assertTrue(sina.isFinishing());
		// The share utility records each post as text and picture path; a menu share sends a
		// screenshot of the page, which must also exist on disk.
		String[] sent = last(SinaWeiboShareUtil.shared());
		assertEquals("好看http://wap.sharesite.example/zine（来自手机故事会）", sent[0]);
		assertTrue(sent[1].endsWith("/files/screenPic.png"));
		assertTrue(new File(today.getFilesDir(), "screenPic.png").length() > 0);

		String invite = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
		EbookTengXunActivity tengxun = share(today, R.id.today_share, R.id.share_tengxun, EbookTengXunActivity.class);
		tengxun.findViewById(R.id.tengxun_share).performClick();
		await(() -> tengxun.isFinishing()); // 上传在工作线程上
		// Tengxun takes the second share address and Renren the third; Renren also receives the
		// bare address.
		assertEquals(invite + "http://wap.shareapp.example/zine（来自手机故事会）", last(TAPI.shared())[0]);
		share(today, R.id.today_share, R.id.share_renren, EbookRenRenActivity.class).findViewById(R.id.renren_share).performClick();
		assertEquals(Arrays.asList(invite + "http://wap.zine-service.example/zine（来自手机故事会）", "http://wap.zine-service.example/zine"),
				Arrays.asList(last(RennService.shared())));

		tap(today, "雪夜来客");
		await(() -> today.findViewById(R.id.today_item_scroll).getVisibility() == View.VISIBLE);
		share(today, R.id.item_share, R.id.share_sina, EbookSinaActivity.class).findViewById(R.id.sina_share).performClick();
		sent = last(SinaWeiboShareUtil.shared());
		// An article share adds the article's ID to the address and uses the default picture
		// instead of a screenshot.
		assertEquals(invite + "http://wap.sharesite.example/z401（来自手机故事会）", sent[0]);
		assertTrue(sent[1].endsWith("/files/news.png"));
	}

	/** 更多：二维码按屏幕高缩放；夜间模式开关作用于更多页并在回到专区时应用；意见反馈空内容被拒，访客提交后服务器收到。 */
	@Test
	public void moreSwitchesNightModeAndSendsFeedback() throws Exception {
		// A guest with 3 reading days is enough to open the More page.
		EbookTodayActivity today = zine(false, 0, 3, 500, 0);
		today.findViewById(R.id.today_more).performClick();
		EbookMoreActivity more = launch(EbookMoreActivity.class, nextStarted(today));
		DisplayMetrics dm = new DisplayMetrics();
		more.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap code = ((BitmapDrawable) ((ImageView) more.findViewById(R.id.more_code)).getDrawable()).getBitmap();
		// The QR code is scaled to the screen height minus 275 pixels.
		assertEquals(dm.heightPixels - 275, code.getHeight());
		more.findViewById(R.id.more_toggle).performClick();
		assertTrue(EbookMoreActivity.isNight);
		assertEquals(Color.BLACK, ((ColorDrawable) more.findViewById(R.id.more_root).getBackground()).getColor());
		// Night mode is applied to the zine when it resumes, so it needs a pause and resume rather
		// than a relaunch.
		zine.pause().resume();
		assertEquals(Color.BLACK, ((ColorDrawable) today.findViewById(R.id.today_root).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) today.findViewById(R.id.today_art_title)).getCurrentTextColor());

		more.findViewById(R.id.more_feedback).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		// Sending empty feedback is refused with a toast.
		feedback.findViewById(R.id.positiveButton).performClick();
		assertEquals("请输入反馈内容", toast());
		((EditText) feedback.findViewById(R.id.feekback_msg)).setText("专区多登些故事");
		feedback.findViewById(R.id.positiveButton).performClick();
		await(() -> "提交成功".equals(toast()));
		JSONObject sent = BackendServer.store().feedback.get(BackendServer.store().feedback.size() - 1);
		assertEquals("|专区多登些故事", sent.getString("userID") + "|" + sent.getString("word")); // 访客的反馈也收下
	}

	/** 扫码：购买窗口的扫描区以请求码1启动扫描页；未知的码被拒；有效码按码信息（verkey ZS）加其天数并显示。 */
	@Test
	public void scannedCodeGivesItsReadingDays() throws Exception {
		// A guest with no reading days, so every article opens the window with the scan area.
		EbookTodayActivity today = zine(false, 0, 0, 500, 0);
		// An unknown code is refused and adds no days to the device.
		assertEquals("无效的二维码", scan(today, "QX0001"));
		assertEquals(0, Store.daysLeft(device(), "zineUntil"));
		// A valid code adds its 30 days to the device's zine days.
		assertEquals("兑换成功，阅读天数已增加", scan(today, "ZS0001"));
		await(() -> "剩余阅读天数：30天".equals(text(today, R.id.today_days)));
		assertEquals(30, Store.daysLeft(device(), "zineUntil"));
	}

	// ---- the steps ----

	/** 从应用启动进入会员专区（member：先在个人中心登录测试用户）；先设好服务器上用户的VIP天数与余额、本机账户的专区天数与赠送余额。 */
	private static EbookTodayActivity zine(boolean member, int vipDays, int days, int money, int jmoney) throws Exception {
		// vipUntil is today plus the VIP days, or 0 for no VIP. zineUntil on the user is always
		// cleared, so reading days come only from the device.
		user().put("vipUntil", vipDays > 0 ? Store.today() + vipDays : 0).put("zineUntil", 0).put("money", money);
		main = AppStart.run();
		// Seeded after AppStart.run, when device() finds the device record that has a non-empty
		// userKey.
		device().put("zineUntil", Store.today() + days).put("jmoney", jmoney);
		if (member) {
			main.findViewById(R.id.tab_person).performClick();
			login(ShadowDialog.getLatestDialog());
			// Takes the intent started from the personal center so the next nextStarted returns
			// the zine page.
			nextStarted(main);
		}
		main.findViewById(R.id.tab_remark).performClick();
		zine = Robolectric.buildActivity(EbookTodayActivity.class, nextStarted(main)).setup();
		EbookTodayActivity today = zine.get();
		// The zine is ready once the menu has rows, the days line has text and the price table is
		// loaded.
		await(() -> ((ViewGroup) today.findViewById(R.id.today_menu)).getChildCount() > 0
				&& text(today, R.id.today_days).length() > 0 && EbookTodayActivity.days.length > 0);
		return today;
	}

	private static void login(Dialog login) {
		((EditText) login.findViewById(R.id.loginview_mobile)).setText(MOBILE);
		((EditText) login.findViewById(R.id.loginview_pwd)).setText("8000");
		login.findViewById(R.id.loginview_login).performClick();
	}

	private static void tap(EbookTodayActivity today, String title) {
		((View) find(today.findViewById(R.id.today_menu), title).getParent()).performClick();
	}

	/** 会员购买窗口点“购买”（title 为空时窗口已在打开中），返回天数选择框。 */
	private static Dialog buyWindow(EbookTodayActivity today, String title) throws Exception {
		if (title != null)
			tap(today, title);
		// Waits until the purchase window is showing, clicks its buy button and returns the
		// duration dialog that opens.
		await(() -> showing(R.id.today_member_buy)).findViewById(R.id.today_member_buy).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static String payType(Activity from) throws Exception {
		Intent pay = nextStarted(from);
		assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
		return pay.getStringExtra("type");
	}

	/** 点“往期”，打开以请求码2启动的往期页，等它载入完。 */
	private static EbookOldActivity openOld(EbookTodayActivity today) throws Exception {
		today.findViewById(R.id.today_old).performClick();
		IntentForResult started = shadowOf(today).getNextStartedActivityForResult();
		// Request code 2 is how the zine starts the back-issue page; its result comes back through
		// back().
		assertEquals(2, started.requestCode);
		EbookOldActivity old = launch(EbookOldActivity.class, started.intent);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Waits for the page's loading dialog to close, i.e. for the issue list to load.
		await(() -> !loading.isShowing());
		return old;
	}

	private static void back(EbookTodayActivity today, EbookOldActivity old) {
		// Activity results are not routed between these activities on their own, so the back-issue
		// page's code and data are given to the zine page by hand.
		shadowOf(today).receiveResult(old.getIntent(), shadowOf(old).getResultCode(), shadowOf(old).getResultIntent());
	}

	private static DatePicker picker(EbookOldActivity old) {
		old.findViewById(R.id.old_btn).performClick();
		return (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.olddate);
	}

	/** 年月选择框选定 month 所在的月，确定；回复未到时列表重画，再等新的列表。 */
	private static void pickMonth(EbookOldActivity old, LocalDate month) throws Exception {
		ListView list = (ListView) old.findViewById(R.id.oldlist);
		Object before = list.getAdapter();
		// DatePicker months start at 0, hence minus 1; any day within the month works, and 5 is
		// used.
		picker(old).updateDate(month.getYear(), month.getMonthValue() - 1, 5);
		// Holding the store lock keeps the server from answering, so the confirm and a forced
		// redraw run against the old list before the reply. Afterwards the wait is for the new
		// adapter.
		synchronized (BackendServer.store()) { // 服务器答复前
			ShadowDialog.getLatestDialog().findViewById(R.id.olddate_set).performClick();
			list.invalidateViews();
			shadowOf(Looper.getMainLooper()).idle();
		}
		await(() -> list.getAdapter() != null && list.getAdapter() != before);
	}

	/** 往期列表排好的第一行 */
	private static View row(EbookOldActivity old) throws Exception {
		ListView list = (ListView) old.findViewById(R.id.oldlist);
		// Polls until the list has laid out a row and returns the first one.
		return await(() -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
	}

	/** 往期左格显示出的标记图（0 无：隐藏或排版后没有宽度） */
	private static int mark(View row) {
		ImageView img = (ImageView) row.findViewById(R.id.left_img);
		// 0 when the mark is hidden or has no width after layout; otherwise the resource the
		// drawable came from.
		return img.getVisibility() != View.VISIBLE || img.getWidth() == 0 ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private static void errorShown(EbookTodayActivity today, int picture, String msg) throws Exception {
		// Waits until the error panel shows the message, then checks which picture is in it.
		await(() -> today.findViewById(R.id.today_error).getVisibility() == View.VISIBLE && msg.equals(text(today, R.id.today_error_msg)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) today.findViewById(R.id.today_error_img)).getDrawable()).getBitmap();
		assertEquals(picture, shadowOf(shown).getCreatedFromResId());
	}

	/** 打开分享选择（目录或文章的“分享”），点某一站，打开它的分享页。 */
	private static <A extends Activity> A share(EbookTodayActivity today, int button, int site, Class<A> type) throws Exception {
		today.findViewById(button).performClick();
		// Picks a site in the share chooser and checks that the page started is that site's share
		// page.
		ShadowDialog.getLatestDialog().findViewById(site).performClick();
		Intent intent = nextStarted(today);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** 无权限的文章打开购买窗口，点扫描区；扫描页（替身）给出 code，其结果交回专区，返回提示。 */
	private static String scan(EbookTodayActivity today, String code) throws Exception {
		tap(today, "雪夜来客");
		// Clicks the scan area of the purchase window; the scanner is started with request code 1.
		await(() -> showing(R.id.today_activation_scan)).findViewById(R.id.today_activation_scan).performClick();
		IntentForResult started = shadowOf(today).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// Set before launching so the scanner returns this code as its result.
		CaptureActivity.nextCode = code;
		CaptureActivity capture = launch(CaptureActivity.class, started.intent);
		// Clears the previous toast so toast() returns the scan result's message.
		ShadowToast.reset();
		shadowOf(today).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return toast();
	}

	/** 像当前的 Android 一样拒绝主线程上的联网，返回原来的 ProxySelector 以便恢复 */
	private static ProxySelector refuseNetworkOnMainThread() {
		ProxySelector plain = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only the main looper's thread is refused; worker threads go through the original
				// selector.
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				return plain.select(uri);
			}

			// Failed connections need no handling here.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return plain;
	}

	/** 最新的对话框，若它在显示且含 id 这一视图 */
	private static Dialog showing(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null until the latest dialog is both showing and contains the view, which makes
		// it usable with await.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	private static View find(View v, String text) {
		// Depth-first search that returns the first TextView whose whole text equals the given
		// one, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	private static String text(Object in, int id) {
		// Accepts an Activity, a Dialog or a View and returns the trimmed text of the TextView
		// with that id.
		View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
				: in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	private static String toast() throws Exception {
		return await(() -> {
			Toast t = ShadowToast.getLatestToast();
			// A toast without a TextView view is read through ShadowToast instead.
			return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
					: ShadowToast.getTextOfLatestToast();
		});
	}

	private static String[] last(List<String[]> shared) {
		return shared.get(shared.size() - 1);
	}

	/** n 天前的期号 yyyyMMdd 与其显示 yyyy年MM月dd日 */
	private static String kqno(int n) {
		// For example, 40 days before 2024-03-15 gives "20240204".
		return LocalDate.now().minusDays(n).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	private static String date(int n) {
		return LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
	}

	private static JSONObject user() {
		return BackendServer.store().user(MOBILE);
	}

	private static JSONObject device() {
		// The first device whose userKey is not empty, or null if there is none.
		for (JSONObject d : BackendServer.store().devices)
			if (!"".equals(d.optString("userKey")))
				return d;
		return null;
	}
}
