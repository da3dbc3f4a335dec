/*
 * Exercises account handling in User and LoginViewUtil against the local backend: registration
 * with the SMS code the server issued, login, the per-device account, profile and password
 * updates, and the login dialog. Each test builds a fresh User on the test application. It checks
 * results in three places: the return codes, the records BackendServer.store() holds, and the
 * profile and login state saved on the device. Each test registers its own mobile. 13800138000
 * with password 8000 is an account the seed already holds, with userID 1001 and money 500.
 */
package com.comm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;

import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.milavan.AppTest;
import com.milavan.R;

/** Accounts through User / LoginViewUtil against the replacement server: register, login, device account, profile. */
public class UserTest extends AppTest {
	private Context app;
	private User user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A new User for every test, bound to the current test's application.
		user = new User(app);
	}

	private String state() {
		// Per the assertions below, this is null before any login, LOGINON for a member and
		// LOGINJHON for the device account.
		return ((SysApplication) app).getLoginState();
	}

	/** Registers a new mobile with the code the server issued and logs in with its last 4 digits. */
	private void registerAndLogin(String mobile, String nick) throws Exception {
		// 1 means the code was sent, 11 that registration succeeded and 0 that login succeeded.
		// The password is the last four digits of an 11-digit mobile, e.g. substring(7) of
		// 13911112222 is 2222.
		assertEquals(1, user.regSendCode(mobile));
		assertEquals(11, user.register(mobile, nick, BackendServer.lastSmsCode(mobile)));
		assertEquals(0, user.login(mobile, mobile.substring(7)));
	}

	/** Registration and the first login: the account is on the server, the profile saved, the state LOGINON. */
	@Test
	public void registersWithTheIssuedCodeAndLogsIn() throws Exception {
		registerAndLogin("13911112222", "新读者");
		// Reads the server's own record so the userID it assigned can be compared with the one
		// saved on the device.
		JSONObject row = BackendServer.store().user("13911112222");
		assertEquals("2222", row.getString("pwd"));
		UserObj obj = user.getUserInfo();
		assertEquals(row.getString("userID"), obj.userID);
		assertEquals("新读者", obj.nickName);
		assertEquals("2222", obj.pwd);
		assertEquals("LOGINON", state());
		assertTrue(Util.islogin(app));
	}

	/** Register answers RegActivity shows: taken mobile 2, bad format 6, wrong code 8 (the code stays valid). */
	@Test
	public void registerErrorsDecidedByTheServer() throws Exception {
		// A mobile that is already taken gets the same code 2 from both the code request and the
		// registration.
		assertEquals(2, user.regSendCode("13800138000"));
		assertEquals(2, user.register("13800138000", "someone", "1234"));
		// Both ten digits and an eleven-digit number starting with 2 give 6.
		assertEquals(6, user.regSendCode("1391111333"));
		assertEquals(6, user.register("23911113333", "someone", "1234"));
		assertEquals(1, user.regSendCode("13911113333"));
		String code = BackendServer.lastSmsCode("13911113333");
		// A code that surely differs: the issued one plus one, wrapped to four digits, e.g. 9999
		// becomes 0000 and 0042 becomes 0043.
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		assertEquals(8, user.register("13911113333", "someone", wrong));
		// The refused attempt creates no account, and the right code still works afterwards, so a
		// wrong guess does not use it up.
		assertNull(BackendServer.store().user("13911113333"));
		assertEquals(11, user.register("13911113333", "someone", code));
	}

	/** A wrong password is refused and saves nothing. */
	@Test
	public void loginRefusesAWrongPassword() throws Exception {
		// -1 is the refusal; nothing is saved, so the profile and login state stay null.
		assertEquals(-1, user.login("13800138000", "1234"));
		assertNull(user.getUserInfo());
		assertNull(state());
		assertFalse(Util.islogin(app));
	}

	/**
	 * The device account: created once per device with its own key and balance; login keeps the device balance
	 * beside the member's money (state LOGINON), logout goes back to the device account (state LOGINJHON).
	 */
	@Test
	public void deviceAccountAndTheLoginStateAcrossLoginAndLogout() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The server records this device id as the device account's imei; a different id later
		// gets a different account.
		shadowOf(tm).setDeviceId("860000000000042");
		// A fresh process has no device account yet, so the check stays false until
		// registerActivate runs.
		assertFalse(user.checkIsActivate());
		user.registerActivate();
		String key = user.getUserInfo().userKey;
		assertTrue(key.startsWith("JH"));
		assertEquals("LOGINJHON", state());
		JSONObject dev = BackendServer.store().device(key);
		assertEquals("860000000000042", dev.getString("imei"));
		// Changes the balance directly on the server record; jmoney 30 on the device then shows
		// that checkIsActivate pulled it down.
		dev.put("jmoney", 30);
		assertTrue(user.checkIsActivate());
		assertEquals(key, user.getUserInfo().userKey);
		assertEquals(30, user.getUserInfo().jmoney);

		// A member login keeps the device key and device balance next to the member's own money.
		assertEquals(0, user.login("13800138000", "8000"));
		assertEquals("LOGINON", state());
		UserObj obj = user.getUserInfo();
		assertEquals("1001", obj.userID);
		assertEquals(500, obj.money);
		assertEquals(30, obj.jmoney);
		assertEquals(key, obj.userKey);

		// activateLogin goes back to the device account: userID and mobile become empty strings,
		// not null, while the key and jmoney stay.
		user.activateLogin();
		assertEquals("LOGINJHON", state());
		assertFalse(Util.islogin(app));
		obj = user.getUserInfo();
		assertEquals("", obj.userID);
		assertEquals("", obj.mobile);
		assertEquals(key, obj.userKey);
		assertEquals(30, obj.jmoney);

		// another device gets its own account
		shadowOf(tm).setDeviceId("860000000000043");
		user.registerActivate();
		assertNotEquals(key, user.getUserInfo().userKey);
	}

	/** Profile update: saved on the server (Chinese text intact); a bad e-mail is refused and changes nothing. */
	@Test
	public void updatesTheProfileAndRejectsABadEmail() throws Exception {
		registerAndLogin("13911114444", "资料");
		UserObj obj = user.getUserInfo();
		obj.city = "上海";
		obj.qq = "123456";
		obj.email = "a@b.cn";
		// 0 is success, and row is the server's live record, so its fields show the update at
		// once.
		assertEquals(0, user.updPerson(obj));
		JSONObject row = BackendServer.store().user("13911114444");
		assertEquals("上海", row.getString("city"));
		assertEquals("123456", row.getString("qq"));
		obj.city = "广州";
		obj.email = "not-an-email";
		// 1006 refuses the bad e-mail, and the unchanged row shows the new city was not saved
		// either.
		assertEquals(1006, user.updPerson(obj));
		assertEquals("上海", row.getString("city"));
		assertEquals("a@b.cn", row.getString("email"));
	}

	/** Password change: wrong old password -3, new passwords differing -4, then changed; login follows it. */
	@Test
	public void changesThePassword() throws Exception {
		registerAndLogin("13911115555", "改密");
		// Wrong old password gives -3 and differing new passwords give -4; 5555 is right here
		// because registerAndLogin used the mobile's last four digits.
		assertEquals(-3, user.updPwd("0000", "abc123", "abc123"));
		assertEquals(-4, user.updPwd("5555", "abc123", "abc124"));
		assertEquals(0, user.updPwd("5555", "abc123", "abc123"));
		// Once changed, the old password no longer logs in.
		assertEquals(-1, user.login("13911115555", "5555"));
		assertEquals(0, user.login("13911115555", "abc123"));
	}

	/** The login dialog: a wrong password shows its toast and stays open; the right one calls back LOGINSUCC. */
	@Test
	public void loginDialogCallsBackOnSuccessAndToastsAWrongPassword() throws Exception {
		// A started activity hosts the dialog.
		Activity host = Robolectric.setupActivity(Activity.class);
		final AtomicReference<String> result = new AtomicReference<String>();
		LoginViewUtil.showLoginView(host, new LoginViewUtil.LoginBackListener() {
			public void loginResult(String r) {
				result.set(r);
			}
		});
		// The dialog that showLoginView just opened.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginview_mobile)).setText("13800138000");
		((EditText) dialog.findViewById(R.id.loginview_pwd)).setText("9999");
		dialog.findViewById(R.id.loginview_login).performClick();
		// The toast comes after the login call completes, so it is awaited while the main looper
		// is idled.
		TextView toast = (TextView) await(() -> ShadowToast.getLatestToast()).getView();
		assertEquals("手机号或密码错误", toast.getText().toString());
		// A refused login leaves the dialog open and never calls back.
		assertTrue(dialog.isShowing());
		assertNull(result.get());

		((EditText) dialog.findViewById(R.id.loginview_pwd)).setText("8000");
		dialog.findViewById(R.id.loginview_login).performClick();
		// Success calls back LOGINSUCC and closes the dialog.
		assertEquals("LOGINSUCC", await(() -> result.get()));
		assertFalse(dialog.isShowing());
		assertEquals("LOGINON", state());
		// A fresh read through User finds the saved profile.
		assertNotNull(user.getUserInfo());
	}
}
