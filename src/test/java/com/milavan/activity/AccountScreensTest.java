/*
 * Drives the account screens end to end under Robolectric. Each test starts the app with
 * AppStart.run, clicks real views, and then checks two things: what the screens and toasts show,
 * and what the in-process BackendServer store holds. newMember adds a member straight into the
 * store. loginAs then signs that member in through the personal centre's login dialog. Failure
 * cases stop the backend and restart it in a finally block, so later steps and tests still have a
 * server. Toast helpers reset ShadowToast before each action, so an earlier toast cannot satisfy
 * the wait.
 */
package com.milavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import backend.Store;

import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.custom.CustomUpdpwdDialog;

/** Personal centre, login, registration, profile, password, log-out (SettingsScreensTest: the rest). */
public class AccountScreensTest extends AppTest {
	/**
	 * Pre-incremented by newMember, so the first generated mobile ends in 0001. It is static, so
	 * numbers keep rising across tests in one run and never repeat.
	 */
	private static int seq;

	/** Visitor → login view (wrong password refused), account shown, refresh, log-out. */
	@Test
	public void personalCentreLoginRefreshAndLogOut() throws Exception {
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_person).performClick();
		// The person tab opens the login dialog only when no member is logged in; it is taken as
		// the latest dialog.
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.loginview_mobile, "13800138000");
		type(login, R.id.loginview_pwd, "1234");
		login.findViewById(R.id.loginview_login).performClick();
		await(() -> toastIs("手机号或密码错误"));
		// A refused login leaves the dialog open and the state at the guest value "LOGINJHON".
		assertTrue(login.isShowing());
		assertEquals("LOGINJHON", state(main));
		// The correct password is the mobile's last four digits, the same rule newMember uses.
		type(login, R.id.loginview_pwd, "8000");
		login.findViewById(R.id.loginview_login).performClick();
		// A successful login starts UserInfoActivity from main; the intent main started is
		// launched here.
		UserInfoActivity info = launch(UserInfoActivity.class, nextStarted(main));
		assertFalse(login.isShowing());
		assertEquals("LOGINON", state(main));
		List<String> shown = texts(info.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("故事迷", "1001", "普通会员", "500")));

		// refresh: balance = the member's money + the device account's jmoney; VIP days, then expiry
		String jhKey = SharedTools.getString(info, "user", "jhKey");
		BackendServer.store().device(jhKey).put("jmoney", 30);
		JSONObject user = BackendServer.store().user("13800138000");
		// vipUntil is a day number on the Store.today() scale. today+30 shows 30 days left, and
		// today-1 shows expired.
		user.put("money", 800).put("vipUntil", Store.today() + 30);
		info.findViewById(R.id.btn_refreshinfo).performClick();
		await(() -> toastIs("用户资料更新成功"));
		assertEquals("830", text(info, R.id.info_money));
		assertEquals("VIP用户,剩余天数：30天", text(info, R.id.info_viptype));
		user.put("vipUntil", Store.today() - 1);
		info.findViewById(R.id.btn_refreshinfo).performClick();
		await(() -> "VIP用户,已到期".equals(text(info, R.id.info_viptype)));
		// the call fails (server gone): a failure, not "updated"
		ShadowToast.reset();
		BackendServer.stop();
		try {
			info.findViewById(R.id.btn_refreshinfo).performClick();
			await(() -> toastIs("更新资料失败"));
		} finally {
			BackendServer.start();
		}
		// Whatever dialog the refresh opened must be closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// log out: back to the device's guest account; the personal centre asks for a login again
		info.findViewById(R.id.btn_exitlogin).performClick();
		assertTrue(info.isFinishing());
		assertEquals("LOGINJHON", state(main));
		// Logging out empties userID and puts the device key back as userKey.
		assertEquals("", SharedTools.getString(main, "user", "userID"));
		assertEquals(jhKey, SharedTools.getString(main, "user", "userKey"));
		main.findViewById(R.id.tab_person).performClick();
		// A fresh login dialog appears, not the earlier one, and no activity is started.
		assertTrue(ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Registration from the login view with the server's SMS code; errors; the dialog after success. */
	@Test
	public void registrationWithTheSmsCode() throws Exception {
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_person).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.loginview_reg).performClick();
		RegActivity reg = launch(RegActivity.class, nextStarted(main));
		// The toasts are checked in order: bad format, then the mobile the first test logged in
		// with (already registered), then success for an unused number.
		sendCode(reg, "12345", "亲,您输入的手机号格式有误哦");
		sendCode(reg, "13800138000", "该手机号码已被注册,请重新输入");
		String mobile = "13900139001";
		sendCode(reg, mobile, "验证码发送成功,请及时输入,并注册");
		// A wrong code is refused. The next line sends the real code with a nickname the server
		// refuses, so the nickname check is reached only after the code passes.
		submit(reg, "新读者", "x", "亲,您输入的验证码有误");
		submit(reg, "客服小王", BackendServer.lastSmsCode(mobile), "亲,您的昵称包含敏感字符,请重新输入");
		type(reg, R.id.edit_nickname, "新读者");
		type(reg, R.id.edit_code, BackendServer.lastSmsCode(mobile));
		reg.findViewById(R.id.btn_submit).performClick();
		// The lambda yields null until a CustomPromptDialog is the latest dialog, then yields that
		// dialog.
		Dialog done = await(() -> ShadowDialog.getLatestDialog() instanceof com.milavan.custom.CustomPromptDialog
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(texts(done.getWindow().getDecorView()).get(0).contains("您的密码为手机号后四位"));
		JSONObject user = BackendServer.store().user(mobile);
		// The new account's password is the mobile's last four digits, which the prompt text
		// announces.
		assertEquals("9001", user.getString("pwd"));
		assertEquals("新读者", user.getString("nickName"));
		// The right and "tr" buttons each start a pay screen, with type "CZ" and type "VIP"
		// respectively.
		done.findViewById(R.id.custom_dialog_btn_right).performClick();
		assertEquals("CZ", shadowOf(reg).getNextStartedActivity().getStringExtra("type"));
		done.findViewById(R.id.custom_dialog_btn_tr).performClick();
		assertEquals("VIP", shadowOf(reg).getNextStartedActivity().getStringExtra("type"));
		// "确定": already logged in by the registration, straight to the personal centre
		done.findViewById(R.id.custom_dialog_btn_left).performClick();
		// The left button finishes RegActivity and opens the personal centre, already logged in by
		// the registration.
		UserInfoActivity info = launch(UserInfoActivity.class, shadowOf(reg).getNextStartedActivity());
		assertTrue(reg.isFinishing());
		assertEquals("LOGINON", state(reg));
		assertEquals("新读者", text(info, R.id.info_username));
		assertEquals(user.getString("userID"), text(info, R.id.info_userid));
		// the SMS limit: 5 codes a day per mobile
		for (int i = 0; i < 5; i++)
			sendCode(reg, "13900139002", "验证码发送成功,请及时输入,并注册");
		sendCode(reg, "13900139002", "发送条数限制");
	}

	/** Profile shown with placeholders, edited (birthday picker), saved; rejected fields; Back prompt. */
	@Test
	public void profileEditedAndSaved() throws Exception {
		String mobile = newMember();
		UserInfoActivity info = loginAs(mobile);
		info.findViewById(R.id.btn_account).performClick();
		// The controller is kept so the detail screen can later be paused and resumed to redisplay
		// the saved profile.
		ActivityController<UserDetailActivity> shown = Robolectric.buildActivity(UserDetailActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		UserDetailActivity detail = shown.get();
		// newMember leaves the profile fields blank, so placeholders are shown.
		assertEquals("请填写您的性别", text(detail, R.id.txt_lab_sex));
		assertEquals("请填写您常用邮箱", text(detail, R.id.txt_lab_email));
		detail.findViewById(R.id.btn_account_update).performClick();
		UserUpdActivity upd = launch(UserUpdActivity.class, shadowOf(detail).getNextStartedActivity());
		type(upd, R.id.edit_name, "小说迷");
		upd.findViewById(R.id.radio_man).performClick();
		type(upd, R.id.edit_city, "上海");
		type(upd, R.id.edit_qq, "123456");
		type(upd, R.id.edit_email, "me@mail.example");
		upd.findViewById(R.id.linear_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1995, Calendar.MARCH, 7);
		// The positive button writes the picked date into the birthday label in year-month-day
		// form.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "1995-03-07".equals(text(upd, R.id.txt_upd_birthday)));
		upd.findViewById(R.id.btn_account_save).performClick();
		await(() -> toastIs("保存成功"));
		assertTrue(upd.isFinishing());
		JSONObject user = BackendServer.store().user(mobile);
		// The six saved fields are joined with "|" so one assert compares them all.
		assertEquals("小说迷|男|上海|1995-03-07|123456|me@mail.example", user.getString("nickName") + "|"
				+ user.getString("sex") + "|" + user.getString("city") + "|" + user.getString("birthday") + "|"
				+ user.getString("qq") + "|" + user.getString("email"));
		// Pausing and resuming makes the detail screen show the values saved above.
		shown.pause().resume();
		assertEquals("男", text(detail, R.id.txt_lab_sex));
		assertEquals("1995-03-07", text(detail, R.id.txt_lab_birthday));

		// the server's checks, each shown; the page stays open and the server keeps the old values
		UserUpdActivity upd1 = launch(UserUpdActivity.class, new Intent(detail, UserUpdActivity.class));
		// Each row holds a field id as a string, a value one past the limit or malformed, and the
		// toast expected. Examples: 21 characters where 20 is allowed, 31 for city, 101 for
		// address.
		String[][] bad = { { "" + R.id.edit_name, "一二三四五六七八九十一二三四五六七八九十一", "昵称不能超过20位字符" },
				{ "" + R.id.edit_city, repeat("城", 31), "城市名称不能超过30位字符" },
				{ "" + R.id.edit_address, repeat("路", 101), "地址名称不能超过100位字符" },
				{ "" + R.id.edit_xueli, repeat("学", 21), "学历名称不能超过20位字符" },
				{ "" + R.id.edit_qq, "12ab", "qq格式不正确" }, { "" + R.id.edit_email, "me@mail", "Email格式不正确" } };
		// Each bad value is put back to its old text after its check, so every save has exactly
		// one invalid field.
		for (String[] b : bad) {
			EditText field = (EditText) upd1.findViewById(Integer.parseInt(b[0]));
			String old = field.getText().toString();
			field.setText(b[1]);
			upd1.findViewById(R.id.btn_account_save).performClick();
			await(() -> toastIs(b[2]));
			field.setText(old);
		}
		assertFalse(upd1.isFinishing());
		assertEquals("上海", user.getString("city"));
		// With all fields restored the save succeeds, showing that nothing from the rejected rows
		// was kept.
		upd1.findViewById(R.id.btn_account_save).performClick();
		await(() -> toastIs("保存成功"));

		// Back: unchanged → closes; changed → "content changed, save?" and 保存 sends it
		upd1 = launch(UserUpdActivity.class, new Intent(detail, UserUpdActivity.class));
		// Back on an unchanged page closes it without asking.
		back(upd1);
		assertTrue(upd1.isFinishing());
		user = BackendServer.store().user(mobile);
		UserUpdActivity upd2 = launch(UserUpdActivity.class, new Intent(detail, UserUpdActivity.class));
		type(upd2, R.id.edit_city, "杭州");
		back(upd2);
		// A changed field makes Back ask first instead of closing.
		assertFalse(upd2.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("内容已发生修改，是否保存", text(ask, R.id.custom_dialog_msg));
		// The left button saves; the page closes once the server has the new city.
		ask.findViewById(R.id.custom_dialog_btn_left).performClick();
		await(() -> upd2.isFinishing());
		assertEquals("杭州", BackendServer.store().user(mobile).getString("city"));
		// the call fails (server gone): "failed", the page stays
		UserUpdActivity upd3 = launch(UserUpdActivity.class, new Intent(detail, UserUpdActivity.class));
		ShadowToast.reset();
		BackendServer.stop();
		try {
			upd3.findViewById(R.id.btn_account_save).performClick();
			await(() -> toastIs("保存失败"));
		} finally {
			BackendServer.start();
		}
		assertFalse(upd3.isFinishing());
	}

	/** Change password: wrong old one, new ones differing, success (saved here and on the server). */
	@Test
	public void passwordChanged() throws Exception {
		String mobile = newMember();
		UserInfoActivity info = loginAs(mobile);
		info.findViewById(R.id.btn_updpwd).performClick();
		CustomUpdpwdDialog d = (CustomUpdpwdDialog) ShadowDialog.getLatestDialog();
		// A wrong old password is refused.
		changePwd(d, "0000", "abcd", "abcd", "旧密码错误");
		// mobile.substring(7) is the initial password. Here the two new passwords differ, so the
		// change is refused.
		changePwd(d, mobile.substring(7), "abcd", "abce", "新密码不一致");
		// The locally stored password stays unchanged after both refusals.
		assertEquals(mobile.substring(7), SharedTools.getString(info, "user", "pwd"));
		changePwd(d, mobile.substring(7), "abcd", "abcd", "修改成功");
		assertFalse(d.isShowing());
		assertEquals("abcd", BackendServer.store().user(mobile).getString("pwd"));
		assertEquals("abcd", SharedTools.getString(info, "user", "pwd"));
		// the refresh logs in with the new password
		info.findViewById(R.id.btn_refreshinfo).performClick();
		await(() -> toastIs("用户资料更新成功"));
		// the call fails (server gone): "failed", the password kept
		info.findViewById(R.id.btn_updpwd).performClick();
		d = (CustomUpdpwdDialog) ShadowDialog.getLatestDialog();
		BackendServer.stop();
		try {
			changePwd(d, "abcd", "efgh", "efgh", "修改失败");
		} finally {
			BackendServer.start();
		}
		// After the failed change the stored password is still the last successful one.
		assertEquals("abcd", SharedTools.getString(info, "user", "pwd"));
	}

	// ---- helpers ----

	/** A member made on the server as a registration makes it (password = last 4 digits). */
	static String newMember() throws Exception {
		// seq is padded to four digits, e.g. seq 1 gives 13700000001, whose substring(7) password
		// is "0001".
		String mobile = String.format("1370000%04d", ++seq);
		// The userID comes from Store.nextId over the current users, with 1001 passed as the
		// start.
		JSONObject u = new JSONObject().put("userID", "" + Store.nextId(BackendServer.store().users, "userID", 1001))
				.put("mobile", mobile).put("pwd", mobile.substring(7)).put("money", 0).put("userKey", "")
				.put("vipUntil", 0).put("zineUntil", 0);
		// Every profile field is blank, which is what the detail screen's placeholders rely on.
		for (String k : new String[] { "nickName", "sex", "city", "address", "birthday", "education", "qq", "email" })
			u.put(k, "");
		BackendServer.store().users.add(u);
		return mobile;
	}

	/** Starts the app and logs in through the personal centre's login view; the personal centre it opens. */
	static UserInfoActivity loginAs(String mobile) throws Exception {
		// The password is read from the store, so the login still works after a test has changed
		// it there.
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_person).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		type(login, R.id.loginview_mobile, mobile);
		type(login, R.id.loginview_pwd, BackendServer.store().user(mobile).getString("pwd"));
		login.findViewById(R.id.loginview_login).performClick();
		return launch(UserInfoActivity.class, nextStarted(main));
	}

	private static void sendCode(RegActivity reg, String mobile, String expected) throws Exception {
		// Cleared so the wait can only match a toast raised by this click.
		ShadowToast.reset();
		type(reg, R.id.edit_mobile, mobile);
		reg.findViewById(R.id.lab_sendcode).performClick();
		await(() -> toastIs(expected));
	}

	private static void submit(RegActivity reg, String nick, String code, String expected) throws Exception {
		ShadowToast.reset();
		type(reg, R.id.edit_nickname, nick);
		type(reg, R.id.edit_code, code);
		reg.findViewById(R.id.btn_submit).performClick();
		await(() -> toastIs(expected));
	}

	private static void changePwd(Dialog d, String old, String new1, String new2, String expected) throws Exception {
		ShadowToast.reset();
		type(d, R.id.edit_pwd_old, old);
		type(d, R.id.edit_pwd_new1, new1);
		type(d, R.id.edit_pwd_new2, new2);
		submitButton(d).performClick();
		await(() -> toastIs(expected));
	}

	/** The dialog's 提交 button (made in code, no id). */
	private static View submitButton(Dialog d) {
		// The button is found by its label text under dialog_buttom, because it has no id.
		return find(d.findViewById(R.id.dialog_buttom), d.getContext().getString(R.string.btn_submit));
	}

	/**
	 * Depth-first search returning the first TextView, Buttons included, whose text equals the
	 * label, or null when none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private static void back(Activity a) {
		// A full Back press sends key down then key up, as a real press delivers both.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(s);
		return b.toString();
	}

	private static String state(Activity a) {
		// The login state is held on the SysApplication, not in preferences.
		return ((SysApplication) a.getApplication()).getLoginState();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (CustomToast shows a TextView). */
	static String toast() {
		// Null when no toast has been shown since the last reset. Otherwise the toast's view is
		// read as a TextView.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static boolean toastIs(String text) {
		// Compares as text.equals(...), so a missing toast counts as no match instead of failing.
		return text.equals(toast());
	}
}
