/*
 * Runs the feedback, system-message and settings screens end to end under Robolectric against the
 * in-process BackendServer. Each test starts from AppStart.run() or a freshly logged-in member,
 * clicks real widgets, and then checks the displayed text, toasts, dialogs and the server store.
 * The helpers work as a set: click finds a settings row by its preference key, started takes the
 * next started Intent and checks its target, item and open read or tap a ListView row through its
 * adapter, and offer waits for the update dialog. Any test that stops the server or edits its seed
 * restarts it in a finally block.
 */
package com.milavan.activity;

import static com.milavan.activity.AccountScreensTest.loginAs;
import static com.milavan.activity.AccountScreensTest.newMember;
import static com.milavan.activity.AccountScreensTest.text;
import static com.milavan.activity.AccountScreensTest.toastIs;
import static com.milavan.activity.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import backend.BackendServer;

import com.comm.file.SharedTools;
import com.comm.function.Util;
import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.custom.CustomversionDialog;

/** Feedback, system messages, settings (AccountScreensTest: the account screens). */
public class SettingsScreensTest extends AppTest {

	/** Feedback list from the server, empty text refused, new feedback sent and listed, detail, read. */
	@Test
	public void feedbackSentListedAndRead() throws Exception {
		// A brand-new member has no feedback on the server, which is why the empty-list toast is
		// the first thing expected.
		String mobile = newMember();
		UserInfoActivity info = loginAs(mobile);
		info.findViewById(R.id.btn_word).performClick();
		// The feedback list is fetched in the background, so its toast is awaited rather than
		// asserted directly.
		WordActivity word = launch(WordActivity.class, shadowOf(info).getNextStartedActivity());
		await(() -> toastIs("您还没有提交过反馈信息"));
		word.findViewById(R.id.btn_word_submit).performClick();
		// The empty-text check needs no server round trip, so the toast is already there and needs
		// no await.
		assertTrue(toastIs("请输入您的意见或建议!"));
		type(word, R.id.edit_word_content, "希望增加夜间模式");
		word.findViewById(R.id.btn_word_submit).performClick();
		await(() -> toastIs("提交成功,感谢您的支持!"));
		ListView list = (ListView) word.findViewById(R.id.leave_listview);
		// After a successful submit the list is fetched again; exactly one row is expected because
		// the member is new.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		JSONObject fb = null;
		// Finds the server copy of the new feedback by its text. If no record matches, fb stays
		// null and the next line fails with a NullPointerException.
		for (JSONObject w : BackendServer.store().feedback)
			if (w.optString("word").equals("希望增加夜间模式"))
				fb = w;
		assertEquals(BackendServer.store().user(mobile).getString("userID"), fb.getString("userID"));
		// A row flattens to word, server date (adate) and status, in that order.
		assertEquals("[希望增加夜间模式, " + fb.getString("adate") + ", 等待回复]", item(list, 0));
		open(list, 0);
		WordDetailActivity detail = launch(WordDetailActivity.class, shadowOf(word).getNextStartedActivity());
		assertEquals("等待管理员回复...", text(detail, R.id.lw_detail_reply));
		// The copy is needed because fb is reassigned in the loop and so cannot be captured by the
		// lambda; opening the detail sets isread to 1 on the server asynchronously.
		JSONObject read = fb;
		await(() -> read.getInt("isread") == 1);

		// the admin replies; 刷新 fetches it again from the server, the detail shows the reply
		fb.put("reply", "已安排，下个版本上线。");
		// The client sees the reply only after this refresh refetches the list.
		word.findViewById(R.id.btn_word_update).performClick();
		await(() -> item(list, 0).endsWith("已回复]"));
		open(list, 0);
		detail = launch(WordDetailActivity.class, shadowOf(word).getNextStartedActivity());
		assertEquals("希望增加夜间模式", text(detail, R.id.lw_detail_word));
		assertEquals("已安排，下个版本上线。", text(detail, R.id.lw_detail_reply));
	}

	/**
	 * System messages: none on the server, "暂无通知"; a launch stores the new ones and notifies; the
	 * notification opens them newest first, Back goes home; a tap shows one in the notice dialog and marks it read;
	 * the next launch fetches only newer ones.
	 */
	@Test
	public void systemMessages() throws Exception {
		// Keeps a copy of the seeded messages and empties the server list, so the first launch
		// finds nothing; the copy is put back before the second launch.
		List<JSONObject> server = BackendServer.store().sysmsgs, seeded = new ArrayList<JSONObject>(server);
		server.clear();
		Activity main = AppStart.run();
		ShadowNotificationManager bar = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		// With nothing new on the server, no notification is posted under this id.
		assertNull(bar.getNotification(R.id.app_notify_push));
		MessageActivity none = messages(main);
		await(() -> texts(none.findViewById(R.id.lay_message)).contains("暂无通知"));

		server.addAll(seeded);
		// This launch fetches the re-added messages, stores them and posts the notification that
		// the next line reads.
		AppStart.run();
		Notification notice = bar.getNotification(R.id.app_notify_push);
		// The activity is launched from the Intent saved inside the notification's PendingIntent,
		// which is what a tap on the notification would send.
		MessageActivity msgs = launch(MessageActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
		// Opening the messages screen cancels the notification.
		assertNull(bar.getNotification(R.id.app_notify_push));
		ListView list = (ListView) msgs.findViewById(R.id.lv_message);
		await(() -> list.getAdapter() != null);
		// Rows are ordered newest first by date; the seed holds three messages.
		assertEquals("[12月20日凌晨系统维护两小时。, 2026-12-10]", item(list, 0));
		assertEquals("[本月月刊已更新，快去看看吧。, 2026-12-01]", item(list, 1));
		assertEquals(3, list.getAdapter().getCount());
		open(list, 1);
		// The dialog's texts are title, message body and close button, in that order.
		assertEquals("[系统公告, 本月月刊已更新，快去看看吧。, 关闭]",
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
		// Back here starts MainActivity instead of only finishing, because this screen was opened
		// from the notification.
		msgs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(msgs, MainActivity.class);

		// Message 4 is newer than the stored ones; after the next launch it heads the list and the
		// row count is still three.
		server.add(new JSONObject().put("id", 4).put("msgcontent", "新年活动开始啦").put("adate", "2026-12-15 10:00:00")
				.put("ldate", "2027-01-15 00:00:00"));
		MessageActivity next = messages(AppStart.run());
		ListView again = (ListView) next.findViewById(R.id.lv_message);
		await(() -> again.getAdapter() != null);
		assertEquals("[新年活动开始啦, 2026-12-15]", item(again, 0));
		assertEquals(3, again.getAdapter().getCount());
	}

	/** Home → settings → 我的消息. */
	private static MessageActivity messages(Activity main) throws Exception {
		// Goes from home to settings to the "notice" entry; each step consumes the next started
		// Intent.
		main.findViewById(R.id.img_set).performClick();
		SetActivity set = launch(SetActivity.class, nextStarted(main));
		click(set, "notice");
		return launch(MessageActivity.class, started(set, MessageActivity.class));
	}

	/** Settings: version, account, about, help, font size, feedback, messages, update check, exit. */
	@Test
	public void settings() throws Exception {
		// The about dialog shows these contact fields, so they go into the seed before the app
		// starts and fetches it.
		BackendServer.store().seed.getJSONObject("appmessage").put("kfemail", "help@tales.example").put("kfqq", "12345678");
		Activity main = AppStart.run();
		main.findViewById(R.id.img_set).performClick();
		// The controller is kept so that pause() and resume() can be driven later, which refreshes
		// the account summary.
		ActivityController<SetActivity> c = Robolectric.buildActivity(SetActivity.class, nextStarted(main)).setup();
		SetActivity set = c.get();
		assertEquals("当前版本：v1.0", set.findPreference("update").getSummary().toString());
		click(set, "about");
		assertEquals("[关于我们, 当前版本：V 1.0, 客服邮箱：, help@tales.example, 客服QQ：, 12345678, 关闭]",
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
		click(set, "help");
		// The help entry starts the guide with a showcount extra of 5.
		assertEquals(5, started(set, GuideActivity.class).getIntExtra("showcount", 0));
		click(set, "opinion");
		launch(WordActivity.class, started(set, WordActivity.class));
		// A visitor without a login gets this toast instead of a reply list.
		await(() -> toastIs("请登录后查看管理员回复信息"));
		click(set, "notice");
		started(set, MessageActivity.class);
		click(set, "txtsize");
		Dialog font = ShadowDialog.getLatestDialog();
		((SeekBar) font.findViewById(R.id.setBar)).setProgress(50);
		// Progress 50 shows 25, and the confirm button stores that same 25 under newtextsize.
		assertEquals("25", text(font, R.id.fontsize));
		font.findViewById(R.id.tsizeButton).performClick();
		assertEquals(25, SharedTools.getInt(set, "manager", "newtextsize"));

		// update check: up to date; the server offers 2.0 for the channel: later, then download, then a failed one
		click(set, "update");
		await(() -> toastIs("当前已是最新版本"));
		// The server offers versions per channel; raising this entry to 2.0 is what makes the next
		// check show the update dialog.
		JSONObject v = BackendServer.store().seed.getJSONObject("versions").getJSONObject("360");
		v.put("version", "2.0").put("remark", "新增夜间模式");
		try {
			Dialog upd = offer(set);
			assertEquals("2.0", text(upd, R.id.version_sign_v));
			assertEquals("新增夜间模式", text(upd, R.id.version_remark_v));
			// The right button means "later" and stores today plus 2 days, formatted as yyyyMMdd,
			// under VERSIONDATE.
			upd.findViewById(R.id.btn_version_right).performClick();
			assertEquals(Util.getymddate(Util.getDate("yyyyMMdd"), 2, "d", "yyyyMMdd"),
					SharedTools.getString(set, "manager", "VERSIONDATE"));
			// A manual check still offers the update; the left button downloads it and starts an
			// installer Intent for the APK file that was written.
			offer(set).findViewById(R.id.btn_version_left).performClick();
			Intent install = await(() -> shadowOf(set).getNextStartedActivity());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
			upd = offer(set);
			// Stopping the server before the download makes it fail, which brings the error toast
			// and closes the progress dialog.
			BackendServer.stop();
			upd.findViewById(R.id.btn_version_left).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			await(() -> toastIs("网络异常或系统出错"));
			assertFalse(progress.isShowing());
		} finally {
			// The restart also makes the rest of the test run with a live server.
			BackendServer.start(); // from the seed again (version 1.0)
		}

		// account: a visitor logs in from here; back on the list the account shows the member's name
		click(set, "account");
		// As a visitor, tapping account opens a login dialog rather than the member screen.
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.loginview_mobile, "13800138000");
		type(login, R.id.loginview_pwd, "8000");
		login.findViewById(R.id.loginview_login).performClick();
		// Login goes to the server, so the test waits until an activity has been started before it
		// consumes that Intent.
		await(() -> shadowOf(set).peekNextStartedActivity() != null);
		started(set, UserInfoActivity.class);
		// The summary is set on resume, so it shows the member's name only after a pause and
		// resume.
		c.pause().resume();
		assertEquals("欢迎您, 故事迷", set.findPreference("account").getSummary().toString());
		click(set, "account");
		started(set, UserInfoActivity.class);

		// exit asks first (confirming ends the process, so only cancel here)
		click(set, "exit");
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出故事会吗", text(exit, R.id.custom_dialog_msg));
		// The right button cancels: the dialog closes and the settings screen stays open.
		exit.findViewById(R.id.custom_dialog_btn_right).performClick();
		assertFalse(exit.isShowing());
		assertFalse(set.isFinishing());
	}

	// ---- helpers ----

	/** Taps the settings entry with this key in the activity's list. */
	private static void click(SetActivity set, String key) {
		// Looks the row up by preference key rather than by position, so adding or reordering
		// entries does not break callers. If the key is missing, the AssertionError names it.
		ListView lv = set.getListView();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (key.equals(((android.preference.Preference) a.getItem(i)).getKey())) {
				// A fresh row view is built for the click because rows that are off screen may
				// have no child view.
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return;
			}
		throw new AssertionError("no entry " + key);
	}

	/** Taps "update" and waits for the update dialog. */
	private static Dialog offer(SetActivity set) throws Exception {
		click(set, "update");
		// The lambda yields null until the latest dialog is a showing CustomversionDialog, and
		// then yields that dialog.
		return await(() -> ShadowDialog.getLatestDialog() instanceof CustomversionDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	private static Intent started(Activity a, Class<?> type) {
		// getNextStartedActivity removes the Intent from the queue, so every start is checked
		// once; if no start is queued, i is null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String item(ListView list, int pos) {
		// Renders a new row view and flattens its texts; the List's toString gives the "[a, b]"
		// form that the assertions compare.
		return texts(list.getAdapter().getView(pos, null, list)).toString();
	}

	private static void open(ListView list, int pos) {
		// Builds a fresh row view and clicks it, with position and adapter item id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}
}
