/*
 * Shows a modal login dialog. The login button checks that both fields are filled, runs User.login
 * on a new thread and sends the result code to a main-looper handler. That handler closes the
 * dialog and tells the listener on success, or shows a toast otherwise. The register button closes
 * the dialog and opens registration; the close button only dismisses it.
 */
package com.comm.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.comm.widget.WidgetTools;
import com.milavan.R;
import com.milavan.activity.RegActivity;

/**
 * 登录框：手机号+密码调用User.login，成功时回调"LOGINSUCC"
 */
public class LoginViewUtil {

	/**
	 * 登录结果回调
	 */
	public interface LoginBackListener {
		void loginResult(String result);
	}

	/**
	 * 显示登录框（须在UI线程调用）
	 */
	public static void showLoginView(final Context context, final LoginBackListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Theme_Custom_dialog);
		dialog.setContentView(R.layout.login_view);
		final EditText editMobile = (EditText) dialog.findViewById(R.id.loginview_mobile);
		final EditText editPwd = (EditText) dialog.findViewById(R.id.loginview_pwd);
		Button btnLogin = (Button) dialog.findViewById(R.id.loginview_login);
		Button btnReg = (Button) dialog.findViewById(R.id.loginview_reg);
		Button btnClose = (Button) dialog.findViewById(R.id.loginview_close);

		// Runs on the main looper, so toasts and dismiss happen on the UI thread even though login
		// runs on a worker thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what is the code returned by User.login. 0 means success. -2 is set for any
				// exception, including an empty or malformed reply. Every other value is reported
				// as wrong credentials.
				switch (msg.what) {
				case 0:// 登录成功
					dialog.dismiss();
					if (listener != null)
						listener.loginResult("LOGINSUCC");
					break;
				case -2:// 网络或服务器异常
					WidgetTools.showToastShort(context, "登录失败，请检查网络");
					break;
				default:
					WidgetTools.showToastShort(context, "手机号或密码错误");
					break;
				}
			}
		};

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String mobile = editMobile.getText().toString();
				final String pwd = editPwd.getText().toString();
				// Only empty strings are rejected here; the mobile number's format is not checked.
				if ("".equals(mobile) || "".equals(pwd)) {
					WidgetTools.showToastShort(context, "请输入手机号和密码");
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						// obtainMessage ties the message to handler, so the sendToTarget in
						// finally delivers exactly one result per attempt.
						Message msg = handler.obtainMessage();
						try {
							msg.what = new User(context).login(mobile, pwd);
						} catch (Exception e) {
							msg.what = -2;
							e.printStackTrace();
						} finally {
							msg.sendToTarget();
						}
					}
				}).start();
			}
		});
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(context, RegActivity.class));
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
