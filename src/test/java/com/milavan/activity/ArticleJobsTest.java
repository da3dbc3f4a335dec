/*
 * Exercises launch, home screen, article lists, reading, voting, buying, comments, favourites,
 * daily picks and cache clearing against the in-process BackendServer. Each test checks what the
 * screens show and what its Store records. Each test takes the current store in freshInstall and
 * adds its own members and articles. Edits to the shared seed (version, daily list) are undone in
 * finally blocks, and tests that stop the server start it again. Helpers chain together: tile
 * opens a category list and waits for page one, readRow opens a row in ReadActivity, and next
 * asserts the started activity's class and launches it. Direct edits of the store's lists are made
 * inside synchronized (store).
 */
package com.milavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import backend.BackendServer;
import backend.Store;

import com.comm.file.FileUtil;
import com.comm.db.DBHelper;
import com.comm.file.SharedTools;
import com.comm.function.AppMessage;
import com.comm.function.SysApplication;
import com.comm.function.UpdateInfo;
import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.custom.CustomBuyDialog;
import com.milavan.custom.CustomPromptDialog;
import com.milavan.custom.CustomversionDialog;

/**
 * 启动、首页与文章：从应用启动起点应用自己的界面，查显示的内容与服务器的状态。每个测试是一次新安装
 * （进程级单例清空，SD 卡已挂载）；会员、文章由各测试自己加到服务器上。
 */
public class ArticleJobsTest extends AppTest {
	/**
	 * Re-read before every test so it refers to the store the backend is serving now.
	 */
	private Store store;

	@Before
	public void freshInstall() throws Exception {
		store = BackendServer.store();
	}

	/** 会员启动：登录刷新、本机激活、消息、阅读权；再次启动跳过引导，服务器新版本到首页弹更新框，“以后再说”两天内不再查。 */
	@Test
	public void memberLaunchThenSecondLaunchWithNewerVersion() throws Exception {
		JSONObject u = member("13900000001", 300);
		synchronized (store) {
			store.devices.clear(); // 本机尚无激活账户
		}
		Activity main = AppStart.run();
		// The launch logged in with the stored mobile and password and saved the server's balance
		// locally.
		assertEquals(300, SharedTools.getInt(main, "user", "money"));
		assertEquals("LOGINON", ((SysApplication) main.getApplication()).getLoginState());
		String key = SharedTools.getString(main, "user", "jhKey");
		// The launch registered a device account in the store, with a key starting "JH", and
		// stored that key.
		assertTrue(store.device(key) != null && key.startsWith("JH"));
		assertEquals("10661234", SharedTools.getString(main, AppMessage.FILE_APPMSG, AppMessage.KEY_SMS_MOBILE));
		// The logged-in member was granted read power on the server.
		assertTrue(store.readPower.contains(u.getString("userID")));
		// The first launch carries version info 1.0 and shows no update dialog.
		assertEquals("1.0", ((UpdateInfo) main.getIntent().getSerializableExtra("VersionInfo")).getVersion());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomversionDialog);

		// The seed's version and the member's money are changed on the server; the finally block
		// puts the version back.
		JSONObject v = store.seed.getJSONObject("versions").getJSONObject("360");
		v.put("version", "1.1");
		u.put("money", 280);
		try {
			// A second launch goes from WelcomeActivity straight to MainActivity, skipping the
			// guide.
			Activity welcome = launch(WelcomeActivity.class, new Intent());
			next(welcome, MainActivity.class);
			// The relaunch logs in again and picks up the server's new balance of 280.
			assertEquals(280, SharedTools.getInt(main, "user", "money"));
			assertEquals(key, u.getString("userKey")); // 登录带上本机激活账户
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update instanceof CustomversionDialog && update.isShowing());
			assertEquals("1.1", text(update.findViewById(R.id.version_sign_v)));
			// The right button is "later": it closes the dialog.
			update.findViewById(R.id.btn_version_right).performClick();
			assertFalse(update.isShowing());
			welcome = launch(WelcomeActivity.class, new Intent());
			// Launching again right after "later" carries no VersionInfo, so no update check is
			// made.
			assertNull(next(welcome, MainActivity.class).getIntent().getSerializableExtra("VersionInfo"));
		} finally {
			v.put("version", "1.0");
		}
	}

	/** 引导：启动时两页，末页“进入”到首页（带版本信息）；设置“使用帮助”五页，“进入”只关闭。 */
	@Test
	public void guideFromLaunchAndFromSettingsHelp() throws Exception {
		// The first launch shows a two-page guide, and "enter" is hidden on page one.
		GuideActivity guide = next(launch(WelcomeActivity.class, new Intent()), GuideActivity.class);
		assertEquals(2, guide.viewPager.getAdapter().getCount());
		assertEquals("1/2", text(guide.findViewById(R.id.guide_pageshow)));
		assertEquals(View.GONE, guide.views.get(0).findViewById(R.id.guide_enter).getVisibility());
		guide.viewPager.setCurrentItem(1);
		assertEquals("2/2", text(guide.findViewById(R.id.guide_pageshow)));
		// "enter" on the last page finishes the guide and opens the home screen.
		guide.views.get(1).findViewById(R.id.guide_enter).performClick();
		assertTrue(guide.isFinishing());
		MainActivity main = next(guide, MainActivity.class);
		assertTrue(main.getIntent().hasExtra("VersionInfo"));

		main.findViewById(R.id.img_set).performClick();
		SetActivity set = next(main, SetActivity.class);
		ListView prefs = set.getListView();
		// Finds the position of the "help" preference in the list adapter and clicks that row.
		for (int i = 0; i < prefs.getAdapter().getCount(); i++)
			if (set.findPreference("help") == prefs.getAdapter().getItem(i))
				prefs.performItemClick(null, i, i);
		GuideActivity help = next(set, GuideActivity.class);
		assertEquals(5, help.viewPager.getAdapter().getCount());
		help.viewPager.setCurrentItem(4);
		help.views.get(4).findViewById(R.id.guide_enter).performClick();
		assertTrue(help.isFinishing());
		// From settings help, "enter" only finishes; nothing else is started.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	/** 首页：两页与页码点；当月封面下载一次存 SD 卡，之后从缓存读；新的 picversion 重新下载。 */
	@Test
	public void homePagesAndCoverCache() throws Exception {
		MainActivity main = (MainActivity) AppStart.run();
		assertEquals(2, main.viewPager.getAdapter().getCount());
		// The page dots swap between selected and unselected drawables as the pager moves.
		assertEquals(R.drawable.selectedflag, resOf(main, R.id.menubg1));
		assertEquals(R.drawable.unselectedflag, resOf(main, R.id.menubg2));
		main.viewPager.setCurrentItem(1);
		assertEquals(R.drawable.unselectedflag, resOf(main, R.id.menubg1));
		assertEquals(R.drawable.selectedflag, resOf(main, R.id.menubg2));
		// The cover is saved on the SD card under a name ending in the picture version (1 here).
		File cover = new File(FileUtil.getInstance().getPathImage() + "cover3_1.png");
		assertTrue(cover.exists());
		assertEquals(64, coverWidth(main));

		// Overwrites the saved cover with a 3x2 image. A width of 3 on the next home screen proves
		// the cached file was read instead of downloading again.
		BufferedImage cached = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(cached, "png", cover);
		assertEquals(3, coverWidth(launch(MainActivity.class, new Intent())));
		// Raising picversion to 2 makes the next home screen download again, to a file ending in
		// _2, at the server's width of 64.
		SharedTools.save(main, "manager", "picversion", 2);
		assertEquals(64, coverWidth(launch(MainActivity.class, new Intent())));
		assertTrue(new File(FileUtil.getInstance().getPathImage() + "cover3_2.png").exists());
	}

	/** 栏目图标：阿P的文章 6 篇一页，本地不足一页时向服务器要更多；翻页、首页与末页的提示；点文章进阅读。 */
	@Test
	public void categoryTileOpensPagedArticles() throws Exception {
		// Six articles in the tile's category, dated so that bid 156 is newest.
		for (int i = 1; i <= 6; i++)
			addArticle(150 + i, "00001000000000000000", "2024-05-2" + i + " 08:00:00");
		MainActivity main = (MainActivity) AppStart.run();
		main.findViewById(R.id.tab_ap).performClick();
		ItemActivity list = next(main, ItemActivity.class);
		assertEquals(5, list.getIntent().getIntExtra("categoryId", 0));
		assertEquals("阿P", text(list.findViewById(R.id.item_title)));
		await(() -> list.pageNum == 1);
		assertEquals("第1页", text(list.findViewById(R.id.item_pageshow)));
		// The first page lists the six newest first by date.
		assertEquals(Arrays.asList(156, 155, 154, 153, 152, 151), bids(list));
		// Added on the server after page one loaded, with the oldest date.
		addArticle(157, "00001000000000000000", "2024-01-01 08:00:00"); // 服务器上新来的一篇
		list.findViewById(R.id.item_next).performClick();
		await(() -> "第2页".equals(text(list.findViewById(R.id.item_pageshow))));
		// Local storage lacks a second page, so page two is fetched and lists 106 and then the
		// newly added 157.
		assertEquals(Arrays.asList(106, 157), bids(list));
		list.findViewById(R.id.item_next).performClick();
		// "next" on the last page only toasts; the page number stays.
		toasted("木有了");
		assertEquals("第2页", text(list.findViewById(R.id.item_pageshow)));
		list.findViewById(R.id.item_pre).performClick();
		await(() -> "第1页".equals(text(list.findViewById(R.id.item_pageshow))));
		list.findViewById(R.id.item_pre).performClick();
		toasted("已经是第一页了");
		ListView rows = (ListView) list.findViewById(R.id.item_listview);
		// Row 1 of page one is bid 155; it opens reading with listtype "1" and the tile's category
		// 5.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent read = nextStarted(list);
		assertEquals(155, read.getIntExtra("bid", 0));
		assertEquals("1", read.getStringExtra("listtype"));
		assertEquals(5, read.getIntExtra("categoryId", 0));
	}

	/** 当月杂志：封面和地图都打开本期文章；第 1 页为封面文章，第 2 页接着其余文章；阅读时上/下一篇按本期顺序。 */
	@Test
	public void magazineCoverAndMapOpenTheMagazine() throws Exception {
		MainActivity main = (MainActivity) AppStart.run();
		main.findViewById(R.id.tab_dymaga_ditu).performClick();
		// The map tab starts a screen whose "monthmaga" extra names the monthly magazine.
		assertEquals("当月杂志", nextStarted(main).getStringExtra("monthmaga"));
		main.item.txtDyMaga.performClick();
		ItemActivity maga = next(main, ItemActivity.class);
		assertEquals("故事月刊第3期", text(maga.findViewById(R.id.item_title)));
		await(() -> maga.pageNum == 1);
		// Page one holds the cover articles 112 and 111; page two holds 114 and 113.
		assertEquals(Arrays.asList(112, 111), bids(maga));
		maga.findViewById(R.id.item_next).performClick();
		await(() -> "第2页".equals(text(maga.findViewById(R.id.item_pageshow))));
		assertEquals(Arrays.asList(114, 113), bids(maga));
		ListView rows = (ListView) maga.findViewById(R.id.item_listview);
		// Row 0 of page two is 114. Previous and next then move through the issue's own order.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ReadActivity read = next(maga, ReadActivity.class);
		assertEquals("2", read.getIntent().getStringExtra("listtype"));
		shown(read, "月刊：段子精选");
		read.findViewById(R.id.read_pre).performClick();
		shown(read, "月刊：山神的礼物");
		read.findViewById(R.id.read_next).performClick();
		shown(read, "月刊：段子精选");
		read.findViewById(R.id.read_next).performClick();
		shown(read, "月刊：织毛衣的外婆");
	}

	/** 阅读（分类）：正文、阅读数、顶/踩记到服务器且每篇一次；上/下一篇与两端提示；会员收藏与取消都到服务器。 */
	@Test
	public void readVotePrevNextAndFavourite() throws Exception {
		JSONObject u = member("13900000002", 0);
		ItemActivity list = tile(AppStart.run(), R.id.tab_yetan);
		JSONObject a110 = art(110), a109 = art(109);
		// Counts are read before opening, so the asserts below see the server's changes.
		int views = a110.getInt("viewcount"), good = a110.getInt("good"), bad = a109.getInt("bad");
		ReadActivity read = readRow(list, 0);
		shown(read, a110.getString("content"));
		assertEquals("夜谈", text(read.findViewById(R.id.read_top_title)));
		// Opening an article adds exactly one to its view count on the server.
		assertEquals(views + 1, a110.getInt("viewcount"));
		read.findViewById(R.id.read_good).performClick();
		await(() -> a110.getInt("good") == good + 1);
		assertEquals("顶(" + (good + 1) + ")", text(read.findViewById(R.id.read_good)));
		// After a "good" vote the same article refuses a "bad" vote.
		read.findViewById(R.id.read_bad).performClick();
		toasted("您已经投过票了");
		read.findViewById(R.id.read_pre).performClick();
		toasted("已经是第一篇了");
		read.findViewById(R.id.read_next).performClick();
		shown(read, a109.getString("content"));
		// Votes are limited per article, so 109 still accepts its "bad" vote.
		read.findViewById(R.id.read_bad).performClick();
		await(() -> a109.getInt("bad") == bad + 1);
		read.findViewById(R.id.read_next).performClick();
		toasted("已经是最后一篇了");

		// The member's favourite is recorded on the server.
		read.findViewById(R.id.read_collect).performClick();
		toasted("收藏成功");
		await(() -> collected(u, 109));
		// A second tap asks for confirmation; the left button removes the favourite from the
		// server.
		read.findViewById(R.id.read_collect).performClick();
		CustomPromptDialog ask = (CustomPromptDialog) await(() -> ShadowDialog.getLatestDialog() instanceof CustomPromptDialog
				? ShadowDialog.getLatestDialog() : null);
		ask.findViewById(R.id.custom_dialog_btn_left).performClick();
		toasted("已取消收藏");
		assertFalse(collected(u, 109));
	}

	/** 收费文章：访客在购买框登录后即得会员的购买框；服务器说余额不足时提示并可去充值；余额够时用余额买下、读全文；框内算出不足时无购买键，可开通VIP。 */
	@Test
	public void feeArticleIsBoughtWithTheBalance() throws Exception {
		JSONObject u = member("13900000003", 30);
		// Clearing islogin makes the launch start as a guest even though member() stored
		// credentials.
		SharedTools.save(RuntimeEnvironment.getApplication(), "user", "islogin", ""); // 以访客启动
		MainActivity main = (MainActivity) AppStart.run();
		ItemActivity list = tile(main, R.id.tab_youmo);
		ReadActivity read = readRow(list, 0);
		CustomBuyDialog guest = buyDialog();
		button(guest, "登录").performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.loginview_mobile)).setText("13900000003");
		((EditText) login.findViewById(R.id.loginview_pwd)).setText("0003");
		login.findViewById(R.id.loginview_login).performClick();
		CustomBuyDialog buy = buyDialog();
		shown(read, "本文为收费文章（20文），购买后可阅读全文。");
		List<String> lay1 = texts(buy.getWindow().getDecorView());
		// The member's dialog shows price 20, balance 30 and 10 left after buying.
		assertTrue(lay1.containsAll(Arrays.asList("理发店的镜子", "20", "30", "10", "确定购买   继续阅读", "充值", "开通VIP")));
		// The server's balance drops to 10 while the device still shows 30, so the server refuses
		// the purchase.
		u.put("money", 10); // 服务器上的余额已花掉一些
		button(buy, "确定购买   继续阅读").performClick();
		await(() -> texts(buy.getWindow().getDecorView()).contains("您的账户余额不足,为了不影响您的阅读,请尽快充值或开通VIP。"));
		// "Recharge" closes the dialog and opens PayTypeActivity with type "CZ".
		button(buy, "立即充值").performClick();
		assertEquals("CZ", next(read, PayTypeActivity.class).getIntent().getStringExtra("type"));
		assertFalse(buy.isShowing());

		u.put("money", 30);
		read = readRow(list, 0);
		CustomBuyDialog again = buyDialog();
		button(again, "确定购买   继续阅读").performClick();
		// With 30 on the server the purchase goes through. 30 minus 20 leaves 10, both on the
		// server and locally, and a "userID|102" purchase record is added.
		toasted("购买成功");
		shown(read, art(102).getString("content"));
		assertEquals(10, u.getInt("money"));
		assertTrue(store.bought.contains(u.getString("userID") + "|102"));
		assertEquals(10, SharedTools.getInt(main, "user", "money"));

		// Article 105 costs 30 against a balance of 10. The dialog computes the shortfall itself,
		// shows no buy button, and offers VIP instead.
		read = readRow(tile(main, R.id.tab_qinggan), 0); // 105：30文，余额10
		CustomBuyDialog short_ = buyDialog();
		List<String> shortTexts = texts(short_.getWindow().getDecorView());
		assertFalse(shortTexts.contains("确定购买   继续阅读"));
		assertTrue(shortTexts.toString().contains("您的余额不足，在明日0点后"));
		button(short_, "开通VIP").performClick();
		assertEquals("VIP", next(read, PayTypeActivity.class).getIntent().getStringExtra("type"));
	}

	/** 评论：空内容提示；会员发表成功后打开全部评论，列出昵称与内容，支持记一次；图片页显示并保存图片。 */
	@Test
	public void commentSupportAndPicture() throws Exception {
		JSONObject u = member("13900000004", 0);
		ReadActivity read = readRow(tile(AppStart.run(), R.id.tab_chuanshuo), 0);
		shown(read, art(103).getString("content"));
		read.findViewById(R.id.read_comment).performClick();
		Intent toPost = nextStarted(read);
		DiscussActivity post = launch(DiscussActivity.class, toPost);
		post.findViewById(R.id.comment_send).performClick();
		// An empty comment is refused before anything is sent.
		toasted("请输入评论内容");
		((EditText) post.findViewById(R.id.comment_content)).setText("桥头的斧头是谁的？");
		String uid = SharedTools.getString(post, "user", "userID");
		// With no userID the server refuses the comment; the ID is restored afterwards.
		SharedTools.save(post, "user", "userID", ""); // 无用户 ID：服务器拒绝（1）
		post.findViewById(R.id.comment_send).performClick();
		toasted("评论失败");
		SharedTools.save(post, "user", "userID", uid);
		post.findViewById(R.id.comment_send).performClick();
		await(() -> post.isFinishing());
		toasted("发表成功");
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		// Feeds the post screen's OK result back to the reading screen, which then opens the full
		// comment list.
		shadowOf(read).receiveResult(toPost, Activity.RESULT_OK, null);
		MoreCommentActivity all = next(read, MoreCommentActivity.class);
		List<String> shown = texts(all.getWindow().getDecorView());
		// The nickname is shown with a member prefix, and the support count starts at "0".
		assertTrue(shown.containsAll(Arrays.asList("会员" + u.getString("nickName"), "桥头的斧头是谁的？", "0")));
		JSONObject c = Store.find(store.comments, "discontent", "桥头的斧头是谁的？");
		assertEquals(103, c.getInt("cid"));
		all.findViewById(R.id.dis_item_top).performClick();
		assertEquals(1, c.getInt("support"));
		assertEquals("1", text(all.findViewById(R.id.dis_item_topcount)));
		all.findViewById(R.id.dis_item_top).performClick();
		// A second support on the same comment is refused and the count stays 1.
		toasted("您已参加过点评！");
		assertEquals(1, c.getInt("support"));

		read.findViewById(R.id.read_pic).performClick();
		ShowArticleImg pic = next(read, ShowArticleImg.class);
		assertEquals(art(103).getString("pic"), pic.getIntent().getStringExtra("picurl"));
		ImageView img = (ImageView) pic.findViewById(R.id.showimg);
		// Waits until the server's 64x64 image is shown and the loading view is hidden.
		await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64
				&& pic.findViewById(R.id.loading).getVisibility() == View.GONE); // 服务器的 64x64 图
		pic.findViewById(R.id.show_down).performClick();
		// The image is saved under the download folder, named after the article.
		String saved = FileUtil.getInstance().getPathDownImg() + "a103.png";
		toasted("图片下载成功，保存地址:" + saved);
		assertTrue(new File(saved).length() > 0);
	}

	/** 首页的更新：服务器的新版本在启动后弹出更新框；下载失败时进度框关闭。 */
	@Test
	public void failedUpdateDownloadClosesItsProgress() throws Exception {
		store.seed.getJSONObject("versions").getJSONObject("360").put("version", "1.1");
		try {
			AppStart.run();
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update instanceof CustomversionDialog && update.isShowing());
			// The server is stopped after the dialog appears, so the download started by the left
			// button fails.
			BackendServer.stop();
			update.findViewById(R.id.btn_version_left).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The progress dialog closes on its own once the download fails.
			await(() -> !progress.isShowing());
		} finally {
			BackendServer.start(); // from the seed again (version 1.0)
		}
	}

	/** 每日推荐：每天取一次，6 篇一页，分类名、顶踩与阅读数；翻页到末页不越界；点过的变灰，再打开仍灰；上/下一篇按推荐顺序；多于一批时翻到末页再取，停在原页。 */
	@Test
	public void dailyPicksPagedAndGreyedOnceOpened() throws Exception {
		JSONArray daily = store.seed.getJSONArray("daily");
		// Today's slot in the seed's daily list is today modulo its length. It is replaced by
		// eight ids, which at six a page gives "1/2".
		int slot = (int) (Store.today() % daily.length());
		JSONArray today = daily.getJSONArray(slot);
		daily.put(slot, new JSONArray("[101,102,103,104,105,106,107,109]"));
		try {
			MainActivity main = (MainActivity) AppStart.run();
			main.findViewById(R.id.tab_recommend).performClick();
			DayTjActivity tj = next(main, DayTjActivity.class);
			TextView label = (TextView) tj.findViewById(R.id.pageshow);
			await(() -> "1/2".equals(text(label)));
			// Restored at once. Picks are fetched once a day, so the open screen and later
			// reopenings keep the eight.
			daily.put(slot, today); // 当天不再取
			View top = tj.layviews.get(0).findViewById(R.id.art_top);
			JSONObject a109 = art(109);
			// The top tile of page one shows 109's title, category, an excerpt, and votes and
			// views from the server.
			assertEquals(Arrays.asList("《夜半敲门声》", "夜谈", "深夜的敲门声。...", "推荐：" + a109.getInt("good") + "人次|拍砖："
					+ a109.getInt("bad") + "人次|阅读次数：" + a109.getInt("viewcount")), texts(top));
			View p2 = tj.layviews.get(1);
			// Page two holds only two picks, so its second middle slot carries no tag.
			assertTrue(p2.findViewById(R.id.art_middle1).getTag() != null && p2.findViewById(R.id.art_middle2).getTag() == null);
			View bar = tj.barview;
			bar.findViewById(R.id.bar_next).performClick();
			assertEquals(1, tj.viewPager.getCurrentItem());
			assertEquals("2/2", text(label));
			bar.findViewById(R.id.bar_next).performClick();
			// "next" on the last page only toasts; the pager stays on index 1.
			toasted("木有了");
			assertEquals(1, tj.viewPager.getCurrentItem());
			bar.findViewById(R.id.bar_pre).performClick();
			assertEquals(0, tj.viewPager.getCurrentItem());
			assertEquals("1/2", text(label));

			View second = tj.layviews.get(0).findViewById(R.id.art_middle1);
			second.performClick();
			// The opened pick turns grey at once.
			assertEquals(Color.rgb(130, 130, 130), ((TextView) second.findViewById(R.id.art_title)).getCurrentTextColor());
			ReadActivity read = next(tj, ReadActivity.class);
			// Reading from picks uses listtype "4"; "next" follows the pick order, from 107 to
			// 106.
			assertEquals("4", read.getIntent().getStringExtra("listtype"));
			shown(read, art(107).getString("content"));
			read.findViewById(R.id.read_next).performClick();
			shown(read, art(106).getString("content"));

			main.findViewById(R.id.tab_recommend).performClick();
			DayTjActivity reopened = next(main, DayTjActivity.class);
			await(() -> "1/2".equals(text(reopened.findViewById(R.id.pageshow))));
			View grey = reopened.layviews.get(0).findViewById(R.id.art_middle1);
			assertEquals("《段子三则》", text(grey.findViewById(R.id.art_title)));
			// The grey colour survives reopening the picks screen.
			assertEquals(Color.rgb(130, 130, 130), ((TextView) grey.findViewById(R.id.art_title)).getCurrentTextColor());

			// 一天 38 篇：首批六页，翻到第六页再取一批，停在原页
			JSONArray many = new JSONArray();
			synchronized (store) {
				// Adds 38 copies of article 101 under bids 300 to 337, listed as today's picks.
				for (int bid = 300; bid < 338; bid++) {
					many.put(bid);
					store.articles.add(new JSONObject(art(101).toString()).put("bid", bid));
				}
			}
			daily.put(slot, many);
			// Clearing dayTj forces today's picks to be fetched again.
			SharedTools.save(main, "manager", "dayTj", "");
			main.findViewById(R.id.tab_recommend).performClick();
			DayTjActivity more = next(main, DayTjActivity.class);
			TextView pages = (TextView) more.findViewById(R.id.pageshow);
			await(() -> "1/6".equals(text(pages)));
			more.viewPager.setCurrentItem(5);
			// 38 picks need 7 pages. The first batch shows 6; reaching page six fetches the rest
			// and grows the count to 7 while the pager stays on index 5.
			await(() -> "6/7".equals(text(pages)));
			assertEquals(5, more.viewPager.getCurrentItem());
		} finally {
			daily.put(slot, today);
			synchronized (store) {
				// Removes the added copies so other tests see only the seed and their own
				// articles.
				store.articles.removeIf(a -> a.optInt("bid") >= 300);
			}
		}
	}

	/** 收藏夹：每次运行从服务器同步一次；只列本机存有的文章，没有时显示提示；点开按收藏列表阅读。 */
	@Test
	public void favouritesSyncedOncePerRun() throws Exception {
		JSONObject u = member("13900000005", 0);
		synchronized (store) {
			// Favourite 104 exists on the server but the article itself is not yet stored on the
			// device.
			store.collections.add(new JSONObject().put("userID", u.getString("userID")).put("bid", 104).put("adate", Store.now()));
		}
		MainActivity main = (MainActivity) AppStart.run();
		main.findViewById(R.id.img_shoucang).performClick();
		CollectionActivity empty = next(main, CollectionActivity.class);
		// Only favourites whose article is stored locally are listed, so this shows the empty
		// hint.
		await(() -> texts(empty.getWindow().getDecorView()).contains("亲,您还没有收藏的文章"));
		// Opening this tile stores 104 on the device.
		tile(main, R.id.tab_dushi); // 104 存到本机
		synchronized (store) {
			store.collections.add(new JSONObject().put("userID", u.getString("userID")).put("bid", 103).put("adate", Store.now()));
		}
		tile(main, R.id.tab_chuanshuo); // 103 也存到本机，但本次运行不再同步
		main.findViewById(R.id.img_shoucang).performClick();
		CollectionActivity favs = next(main, CollectionActivity.class);
		ListView rows = (ListView) favs.findViewById(R.id.collListview);
		// 103 was favourited after this run's single sync, so only 104 is listed.
		await(() -> rows.getChildCount() == 1);
		assertTrue(texts(rows).contains("末班地铁"));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ReadActivity read = next(favs, ReadActivity.class);
		assertEquals("3", read.getIntent().getStringExtra("listtype"));
		// Reading from favourites uses listtype "3", the article's category 3, and the favourites
		// title.
		assertEquals(3, read.getIntent().getIntExtra("categoryId", 0));
		shown(read, art(104).getString("content"));
		assertEquals("我的收藏", text(read.findViewById(R.id.read_top_title)));
	}

	/** 清除缓存：提示当前缓存大小，确定后删去缓存文件与长篇故事，提示“清除成功”。 */
	@Test
	public void clearCacheRemovesFilesAndStories() throws Exception {
		MainActivity main = (MainActivity) AppStart.run();
		main.findViewById(R.id.tab_longstory).performClick();
		next(main, LongStoryActivity.class);
		Context ctx = RuntimeEnvironment.getApplication();
		// Opening the long-story screen stores its three stories in book_master.
		await(() -> count(ctx, "book_master") == 3);
		shown(readRow(tile(main, R.id.tab_dushi), 0), art(104).getString("content"));
		List<File> cached = files(new File(FileUtil.getInstance().getPathCache()));
		// The prompt's size is the sum of all cached file lengths, formatted by FileUtil.
		long size = 0;
		for (File f : cached)
			size += f.length();
		assertTrue(cached.size() >= 3); // 封面、简介、正文（还有长篇封面）
		main.findViewById(R.id.img_clear).performClick();
		CustomPromptDialog ask = (CustomPromptDialog) ShadowDialog.getLatestDialog();
		assertEquals("当前缓存：" + FileUtil.getInstance().formatFileSize(size) + ",确定要清除吗", text(ask.findViewById(R.id.custom_dialog_msg)));
		// Confirming deletes every cached file and empties book_master.
		ask.findViewById(R.id.custom_dialog_btn_left).performClick();
		toasted("清除成功");
		for (File f : cached)
			assertFalse(f.exists());
		assertEquals(0, count(ctx, "book_master"));
	}

	/** 服务器连不上时：购买框报“购买失败”并关闭；下一次运行同步收藏失败也不丢本机的收藏。 */
	@Test
	public void serverDownFailsTheBuyAndKeepsFavourites() throws Exception {
		member("13900000006", 50);
		MainActivity main = (MainActivity) AppStart.run();
		ItemActivity list = tile(main, R.id.tab_youmo);
		// Row 1 (article 101) is favourited while the server is still up.
		shown(readRow(list, 1), art(101).getString("content")).findViewById(R.id.read_collect).performClick();
		toasted("收藏成功");
		// Row 0 is a paid article and opens the buy dialog before the server stops.
		readRow(list, 0);
		CustomBuyDialog buy = buyDialog();
		BackendServer.stop();
		try {
			button(buy, "确定购买   继续阅读").performClick();
			toasted("购买失败");
			assertFalse(buy.isShowing());
			((SysApplication) main.getApplication()).setUpdateSC(false); // 下一次运行
			main.findViewById(R.id.img_shoucang).performClick();
			ListView rows = (ListView) next(main, CollectionActivity.class).findViewById(R.id.collListview);
			// The favourites sync fails, yet the locally saved favourite is still listed.
			await(() -> rows.getChildCount() == 1);
			assertTrue(texts(rows).contains("会说话的锅"));
		} finally {
			BackendServer.start(); // 从种子重新开始；其余测试只用各自加的数据
		}
	}

	// ---- helpers ----

	/** A member of the server whose mobile and password the device has stored, so the launch logs in. */
	private JSONObject member(String mobile, int money) throws Exception {
		JSONObject u;
		synchronized (store) {
			// Clones the first seed user and overrides mobile, balance and ID. The password is the
			// mobile's last four digits.
			u = new JSONObject(store.users.get(0).toString()).put("mobile", mobile).put("pwd", mobile.substring(7))
					.put("money", money).put("userKey", "").put("userID", "" + Store.nextId(store.users, "userID", 1001));
			store.users.add(u);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		// Stored credentials make the next launch log in as this member.
		SharedTools.save(ctx, "user", "islogin", "true");
		SharedTools.save(ctx, "user", "mobile", mobile);
		SharedTools.save(ctx, "user", "pwd", mobile.substring(7));
		return u;
	}

	private void addArticle(int bid, String btype, String adate) throws Exception {
		synchronized (store) {
			// Clones article 109 and overrides its identity, category flags, date and body.
			store.articles.add(new JSONObject(art(109).toString()).put("bid", bid).put("title", "故事" + bid).put("btype", btype)
					.put("adate", adate).put("content", "正文" + bid));
		}
	}

	private JSONObject art(int bid) {
		// Returns the store's own object, so reads after an action see the server's updated
		// counts.
		return Store.find(store.articles, "bid", bid);
	}

	private boolean collected(JSONObject u, int bid) {
		// Matches on userID and bid while holding the store lock.
		synchronized (store) {
			for (JSONObject c : store.collections)
				if (c.optString("userID").equals(u.optString("userID")) && c.optInt("bid") == bid)
					return true;
		}
		return false;
	}

	/** Taps a category tile of the home screen; the list once its first page is shown. */
	private static ItemActivity tile(Activity main, int id) throws Exception {
		main.findViewById(id).performClick();
		ItemActivity list = next(main, ItemActivity.class);
		// Waits for page one so callers can click rows right away.
		await(() -> list.pageNum == 1);
		return list;
	}

	private static ReadActivity readRow(ItemActivity list, int row) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.item_listview);
		rows.performItemClick(rows.getChildAt(row), row, row);
		return next(list, ReadActivity.class);
	}

	private static CustomBuyDialog buyDialog() throws Exception {
		// Yields the dialog only once a CustomBuyDialog is the latest dialog and is showing.
		return (CustomBuyDialog) await(() -> ShadowDialog.getLatestDialog() instanceof CustomBuyDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	private static View button(Dialog d, String label) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches substrings regardless of case, so the loop keeps only an
		// exact label match.
		d.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out)
			if (label.equals(text(v)))
				return v;
		throw new AssertionError("no button " + label);
	}

	/** Waits until the screen shows the text (in a title or body). */
	private static Activity shown(Activity a, String text) throws Exception {
		// Matches any view whose text contains the given text.
		await(() -> texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
		return a;
	}

	private static List<Integer> bids(ItemActivity list) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < list.artList.size(); i++)
			out.add(list.artList.get(i).getBid());
		return out;
	}

	private static int resOf(Activity a, int id) {
		// The shadow reports which resource id the drawable was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int coverWidth(MainActivity main) throws Exception {
		// Yields null until the magazine tile's background is a bitmap, so the wait keeps polling
		// until then.
		return await(() -> main.item.txtDyMaga.getBackground() instanceof BitmapDrawable
				? ((BitmapDrawable) main.item.txtDyMaga.getBackground()).getBitmap().getWidth() : null);
	}

	private static int count(Context ctx, String table) {
		Cursor c = DBHelper.getSQLiteDatabase(ctx).rawQuery("select count(*) from " + table, null);
		c.moveToNext();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static List<File> files(File dir) {
		List<File> out = new ArrayList<File>();
		File[] list = dir.listFiles();
		// listFiles gives null for a missing directory, which the loop condition treats as empty.
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i].isDirectory())
				out.addAll(files(list[i]));
			else
				out.add(list[i]);
		return out;
	}

	private static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
		Intent intent = nextStarted(from);
		// Fails if the activity started next is not of the expected class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString().trim();
	}

	/** Waits for a toast with the text (the app's CustomToast or a plain one), then forgets the toasts shown. */
	private static void toasted(String text) throws Exception {
		try {
			await(() -> text.equals(toast()));
		} catch (AssertionError e) {
			assertEquals(text, toast());
		}
		// Forgets shown toasts so the next check cannot match this one.
		ShadowToast.reset();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's CustomToast holds a TextView as its view; a plain toast's text is read through
		// the shadow.
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

}
