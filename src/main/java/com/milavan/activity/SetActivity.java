/*
 * Runs a settings screen built from a preference XML, where each preference key opens a screen, a
 * dialog or the login view. The update key starts a check-then-download flow that passes between
 * threads through one handler. A worker fetches UpdateInfo and posts CODE_UPDATE_SUCC,
 * CODE_UPDATE_NEW or CODE_ERROR. After CODE_UPDATE_SUCC, the update dialog can start a second
 * worker that downloads the APK under a progress dialog and posts CODE_DOWN_SUCC, which hands the
 * file to the system installer. The fields dialog and pd hold the two dialogs these steps open and
 * close.
 */
package com.milavan.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.View;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.DetectionVersion;
import com.comm.function.SetTextSize;
import com.comm.function.SysApplication;
import com.comm.function.UpdateInfo;
import com.comm.function.Util;
import com.comm.user.LoginViewUtil;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.MutualBiz;
import com.milavan.custom.CustomversionDialog;

import java.io.File;

public class SetActivity extends PreferenceActivity {
	/** 版本更新 有新版本 */
	private static final int CODE_UPDATE_SUCC = 1;
	/** 版本更新 已是最新 */
	private static final int CODE_UPDATE_NEW = 2;
	/** 下载成功 */
	private static final int CODE_DOWN_SUCC = 3;
	/** 错误 */
	private static final int CODE_ERROR = -1;
	Handler handler;
	ProgressDialog pd;
	Dialog dialog;
	Thread thread;
	MutualBiz biz = null;
	int font = 0;
	String version = "";
	private SetTextSize setTextSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.setlaytit);
		addPreferencesFromResource(R.xml.setting);
		biz = MutualBiz.getInstance(this);
		// 设置字号
		setTextSize = new SetTextSize(this, new SetTextSize.SetSize() {
			public void toSet() {
			}
		});
		font = SharedTools.getInt(SetActivity.this, "manager", "newtextsize");
		// A stored value of 0 is treated as unset and replaced by SetTextSize.textsize.
		if (font == 0) {
			font = SetTextSize.textsize;
		}
		// If the version name cannot be read, version stays empty: the summary below is skipped,
		// and the empty string is what the update check compares.
		try {
			version = DetectionVersion.getInstance(getApplicationContext())
					.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!"".equals(version) && version != null) {
			Preference p = getPreferenceManager().findPreference(
					"update");
			p.setSummary("当前版本：v" + version);

		}
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Every message closes the checking dialog first. closeUpdDialog and
				// closeDownDialog only dismiss a dialog that is showing, so calling them for a
				// message from the other flow does nothing.
				closeUpdDialog();
				switch (msg.what) {
				case CODE_UPDATE_NEW:// 当前已是最新版本
					WidgetTools.showToastShort(SetActivity.this, "当前已是最新版本");
					break;
				case CODE_UPDATE_SUCC:// 发现新版本
					thread = null;
					UpdateInfo versionInfo = (UpdateInfo) msg.obj;
					showUpdataDialog(versionInfo);// 版本更新通知
					break;
				case CODE_DOWN_SUCC:// 下载成功
					closeDownDialog();
					thread = null;
					File file = (File) msg.obj;
					installApk(file);// 安装文件
					break;
				case CODE_ERROR:// 错误
					// CODE_ERROR can come from either worker, so both dialogs are closed: the
					// checking dialog by the call above, the progress dialog here.
					closeDownDialog();
					WidgetTools.showToastShort(SetActivity.this, "网络异常或系统出错");
					break;
				}

			}

		};
	}

	/**
	 * 弹出版本更新窗口
	 * 
	 * @param versionInfo
	 */
	protected void showUpdataDialog(final UpdateInfo versionInfo) {

		final CustomversionDialog dialog = new CustomversionDialog(this, versionInfo);
		// The check worker posts CODE_UPDATE_SUCC only with a non-empty URL, so the URL captured
		// here is usable for the download.
		final String url = versionInfo.getUrl();// 下载地址
		View.OnClickListener leftOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downLoadApk(url);
			}
		};
		View.OnClickListener rightOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Choosing later stores, under VERSIONDATE in the manager store, a yyyyMMdd date
				// that Util.getymddate computes from today's date.
				SharedTools.save(SetActivity.this, "manager", "VERSIONDATE",
						Util.getymddate(
								Util.getDate("yyyyMMdd"), 2, "d",
								"yyyyMMdd"));
			}
		};
		dialog.setLeftOnclickListener("立即更新", leftOnclickListener);
		dialog.setRightOnclickListener("以后再说", rightOnclickListener);
		dialog.show();
	}

	/**
	 * 下载APK
	 * 
	 * @param url
	 */
	protected void downLoadApk(final String url) {
		// The progress dialog must exist before the worker starts, because the worker passes pd to
		// getFileFromServer.
		showDownDialog();
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					File file = DetectionVersion.getInstance(SetActivity.this)
							.getFileFromServer(url, pd);
					// A file that does not exist after the download is reported as CODE_ERROR, the
					// same as an exception.
					if (file.exists()) {
						msg.what = CODE_DOWN_SUCC;
						msg.obj = file;
					} else {
						msg.what = CODE_ERROR;
					}
				} catch (Exception e) {
					msg.what = CODE_ERROR;
					e.printStackTrace();
				} finally {
					// Sending from finally guarantees exactly one message per download, so the
					// progress dialog is always closed.
					msg.sendToTarget();
				}
			}
		};
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 安装应用
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载提示框
	 */
	private void showDownDialog() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
		pd.setMessage("正在下载更新,请稍后...");
		pd.show();
	}

	/**
	 * 关闭下载提示框
	 */
	private void closeDownDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 显示更新时提示
	 */
	private void showUpdDialog() {
		dialog = WidgetTools.createLoadingDialog(this, "正在检查更新...");
		dialog.show();
	}

	/**
	 * 关闭更新提示框
	 */
	private void closeUpdDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Each key is handled in this if-chain, then the click always falls through to the
		// superclass, whatever the key.
		String key = preference.getKey();
		if ("about".equals(key)) {// 关于我们
			try {
				Dialog d = WidgetTools.createAboutDialog(this);
				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("help".equals(key)) {// 帮助
			Intent it = new Intent(SetActivity.this, GuideActivity.class);
			it.putExtra("showcount", 5);
			startActivity(it);
		} else if ("txtsize".equals(key)) {// 设置字号
			setTextSize.makeSetDialog();
		} else if ("exit".equals(key)) {// 退出程序
			WidgetTools.showExitDialog(this);
		} else if ("account".equals(key)) {// 账号
			// Only the LOGINON state kept by SysApplication counts as logged in; any other value
			// shows the login view with backListener.
			if ("LOGINON".equals(((SysApplication) getApplicationContext())
					.getLoginState())) {
				Intent it = new Intent(this, UserInfoActivity.class);
				startActivity(it);
			} else {// 未登陆
				LoginViewUtil.showLoginView(this, backListener);
			}
		} else if ("opinion".equals(key)) {// 意见(建议)反馈
			Intent it = new Intent(this, WordActivity.class);
			startActivity(it);
		} else if ("notice".equals(key)) {// 我的消息
			Intent it = new Intent(this, MessageActivity.class);
			startActivity(it);
		} else if ("update".equals(key)) {// 版本更新
			showUpdDialog();// 显示更新时提示框
			thread = new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						UpdateInfo info = DetectionVersion.getInstance(
								getApplicationContext()).getUpdataInfo();
						// A null UpdateInfo is reported as an error. A non-null one counts as an
						// update only when isUpdateVersion accepts the pair and a download URL is
						// present; otherwise the app is reported as current.
						if (info != null) {
							if (DetectionVersion.getInstance(
									SetActivity.this).isUpdateVersion(
									version, info.getVersion())
									&& !"".equals(info.getUrl())
									&& info.getUrl() != null) {// 更新当前版本
								msg.what = CODE_UPDATE_SUCC;
								msg.obj = info;
							} else {// 当前已是最新版本
								msg.what = CODE_UPDATE_NEW;
							}
						} else {
							msg.what = CODE_ERROR;
						}
					} catch (Exception e) {
						msg.what = CODE_ERROR;
						e.printStackTrace();
					} finally {
						msg.sendToTarget();
					}
				}
			});
			thread.start();
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	/**=====================用户登录监听器=========================*/
	LoginViewUtil.LoginBackListener backListener=new LoginViewUtil.LoginBackListener() {
		@Override
		public void loginResult(String result) {
			// Reached after login from the account preference. Only LOGINSUCC continues to
			// UserInfoActivity; other results leave this screen as it is.
			if("LOGINSUCC".equals(result)){
				Intent intent = new Intent(SetActivity.this, UserInfoActivity.class);
				startActivity(intent);
			}
		}
	};
	/**=====================用户登录监听器结束=========================*/

	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		// Runs on every resume, so the account summary shows the stored nickname after returning
		// from login. When not logged in, the summary keeps its previous text.
		if ("LOGINON".equals(((SysApplication) getApplicationContext())
				.getLoginState())) {
			String accountname = "欢迎您, <font color='#800000'>"
					+ SharedTools.getString(getApplicationContext(), "user",
							"nickName") + "</font>";
			Preference p = getPreferenceManager().findPreference(
					"account");
			p.setSummary(Html.fromHtml(accountname));
		}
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
