/*
 * Shows the welcome screen while a background thread does startup work, then opens the next
 * screen. When the network is up, the thread calls saveyMagaID once, logs in again with saved
 * credentials, activates the install and the login, checks for an app update and fetches messages.
 * The screen is held for at least sleeptime milliseconds in total. loginMain then starts
 * MainActivity or GuideActivity, passing any update info, and finishes this one.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.AppMessage;
import com.comm.function.DetectionVersion;
import com.comm.function.MessageCenter;
import com.comm.function.SysApplication;
import com.comm.function.UpdateInfo;
import com.comm.function.Util;
import com.comm.user.User;
import com.norronex.util.ZineService;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.MutualBiz;

import java.net.SocketException;

public class WelcomeActivity extends Activity {

	/**
	 * Minimum time in milliseconds before the next screen opens, counted from the thread start;
	 * 4000 means about 4 seconds.
	 */
	private long sleeptime = 4000;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.welcome);
		new Thread(new Runnable() {
			public void run() {
				// Stays null unless an update is found, so the next screen receives null for
				// VersionInfo when there is no update, no network, or a step throws.
				UpdateInfo info = null;
				try {
					long startime = System.currentTimeMillis();
					if (Util.checkNetwork(WelcomeActivity.this)) {

						MutualBiz biz = MutualBiz
								.getInstance(getApplicationContext());
						User loginBiz = new User(getApplicationContext());
						String ismaga = SharedTools.getString(
								getApplicationContext(), "manager", "ismaga");
						// The "manager"/"ismaga" flag is saved only after saveyMagaID returns, so
						// if it throws the flag stays unset and the call runs again on the next
						// launch.
						if (!"true".equals(ismaga)) {
							biz.saveyMagaID();
							SharedTools.save(getApplicationContext(),
									"manager", "ismaga", "true");
						}
						// Logs in again with the mobile and pwd values saved under "user", only
						// when Util.islogin reports a saved login.
						if (Util.islogin(getApplicationContext())) {
							loginBiz.login(
									SharedTools.getString(
											getApplicationContext(), "user",
											"mobile"),
									SharedTools.getString(
											getApplicationContext(), "user",
											"pwd"));
						}

						// 激活登录
						if (!loginBiz.checkIsActivate()) {
							loginBiz.registerActivate();
						}

						// activateLogin runs whenever the application's login state is still not
						// "LOGINON" after the steps above.
						if (!"LOGINON"
								.equals(((SysApplication) getApplicationContext())
										.getLoginState())) {
							loginBiz.activateLogin();
						}

						/************************ 软件版本更新 ********************************/
						if (DetectionVersion.getInstance(
								WelcomeActivity.this).isUpdate()) {
							info = DetectionVersion
									.getInstance(getApplicationContext())
									.getUpdataInfo();
						}

						AppMessage appmessage = new AppMessage();
						appmessage.doAppMessageFromHttp(WelcomeActivity.this);
						new MessageCenter().doMessageFromHttp(WelcomeActivity.this);
						new ZineService().regReadZinePower(WelcomeActivity.this);
					}
					// Example: if the work took 1500 ms the thread sleeps 2500 ms; if it took over
					// 4000 ms there is no sleep; with no network almost the full 4000 ms is slept.
					long endtime = System.currentTimeMillis();
					long result = endtime - startime;
					if (result < sleeptime) {
						Thread.sleep(sleeptime - result);
					}
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Placed in finally so the next screen opens even when a step throws;
					// loginMain runs on this background thread.
					loginMain(info);
				}
			}
		}).start();
	}

	// 有升级将升级信息传递到主页面
	private void loginMain(UpdateInfo info) {
		// isFirstInstall holds the version name saved the last time the guide was shown.
		String isFirstInstall = SharedTools.getString(WelcomeActivity.this,
				"manager", "isFirstInstall");
		String version = "";
		try {
			version = DetectionVersion.getInstance(WelcomeActivity.this)
					.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent;
		// If the version name could not be read it stays empty and the guide is skipped. A match
		// with the saved value goes straight to MainActivity. A new or changed version opens
		// GuideActivity with showcount 2 and saves the version, so the guide appears once per
		// version.
		if (!"".equals(version)) {
			if (version.equals(isFirstInstall)) {
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("VersionInfo", info);
			} else {
				intent = new Intent(WelcomeActivity.this, GuideActivity.class);
				intent.putExtra("showcount", 2);
				intent.putExtra("VersionInfo", info);
				// 保存安装版本记录
				SharedTools.save(WelcomeActivity.this, "manager",
						"isFirstInstall", version);
			}
		} else {
			intent = new Intent(WelcomeActivity.this, MainActivity.class);
			intent.putExtra("VersionInfo", info);
		}
		startActivity(intent);
		// Finishing removes the welcome screen, so going back from the next screen does not return
		// here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
}
