/*
 * Screen for sharing a preset, editable message with a link to Renren through RennClient. The
 * "falg" intent extra picks which of three URL extras is attached. A live counter keeps the
 * message within a limit, disabling the share button when it is exceeded. On tapping share, the
 * chosen URL and a source suffix are appended and the request is sent asynchronously. Success
 * closes the screen, while failure only dismisses the progress dialog. The night or day theme
 * follows EbookMoreActivity.isNight on every resume.
 */
package com.norronex.share.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.norronex.more.activity.EbookMoreActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutShareUrlParam;
import com.milavan.R;

public class EbookRenRenActivity extends Activity {
	private RennClient rennClient;
	private EditText renrenEdit;// 分享内容
	private TextView renrenresidue;// 还剩余x字
	private Button renrenShare;// 人人分享按钮

	private Button close;// 返回按钮

	private Intent intent;

	private String shareText;// 分享内容
	/**
	 * Stays 0 when falg is not "0", "1" or "2". Any typed text then gives a negative remainder and
	 * disables the share button.
	 */
	private int limit;// 长度限制
	private String shareurl;// 旧版故事会的分享URL
	/**
	 * When true, the next afterTextChanged call is skipped and the flag reset to false.
	 */
	private boolean isFirst = false;// true代表第一次改变
	
	private ProgressDialog mProgressDialog;

	private LinearLayout renrenroot;

	/**
	 * The URL extras may hold comma-separated values; at share time the third value replaces the
	 * field.
	 */
	private String cshareurl; // 存放杂志库（期刊详情）的分享URL
	private String dirshareurl; // 存放分享网址
	private String falg; // 分享来源标记（0、1、2）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_renren_share);

		renrenEdit = (EditText) findViewById(R.id.renren_edit);
		renrenShare = (Button) findViewById(R.id.renren_share);
		close = (Button) findViewById(R.id.renren_close);
		renrenroot = (LinearLayout) findViewById(R.id.renren_root);
		renrenresidue = (TextView) findViewById(R.id.renrenresidue);

		rennClient = RennClient.getInstance(this);

		intent = getIntent();

		falg = intent.getStringExtra("falg");
		dirshareurl = intent.getStringExtra("dirshareurl");
		cshareurl = intent.getStringExtra("cshareurl");
		shareurl = intent.getStringExtra("shareurl");
		// The three flag values set the same preset text and limit. They differ only in which URL
		// extra the share button attaches later.
		if ("1".equals(falg)) {
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			renrenEdit
					.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			// Reserves room for the suffix added at send time. The suffix is 9 characters, so
			// limit is 219. The 41-character preset leaves a remainder of 178, shown as
			// "还可输入178字". The appended URL is not counted.
			limit = 228 - "（来自手机故事会）".length();
			if ((limit - shareText.length()) < 0) {
				renrenresidue.setTextColor(getResources()
						.getColor(R.color.red));
				renrenresidue.setText("已经超过" + -(limit - shareText.length())
						+ "字");
				renrenShare.setSelected(false);
				renrenShare.setEnabled(false);
			} else {
				renrenresidue.setTextColor(getResources().getColor(
						R.color.gray));
				renrenresidue.setText("还可输入" + (limit - shareText.length()) + "字");
				renrenShare.setSelected(true);
				renrenShare.setEnabled(true);
			}
		} else if ("0".equals(falg)) {
			/**
			 * 杂志库（期刊详情）
			 */
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			renrenEdit
					.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			limit = 228 - "（来自手机故事会）".length();

			if ((limit - shareText.length()) < 0) {
				renrenresidue.setTextColor(getResources()
						.getColor(R.color.red));
				renrenresidue.setText("已经超过" + -(limit - shareText.length())
						+ "字");
				renrenShare.setSelected(false);
				renrenShare.setEnabled(false);
			} else {
				renrenresidue.setTextColor(getResources().getColor(
						R.color.gray));
				renrenresidue.setText("还可输入" + (limit - shareText.length()) + "字");
				renrenShare.setSelected(true);
				renrenShare.setEnabled(true);
			}
		} else if ("2".equals(falg)) {
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			renrenEdit
					.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			limit = 228 - "（来自手机故事会）".length();
			if ((limit - shareText.length()) < 0) {
				renrenresidue.setTextColor(getResources()
						.getColor(R.color.red));
				renrenresidue.setText("已经超过" + -(limit - shareText.length())
						+ "字");
				renrenShare.setSelected(false);
				renrenShare.setEnabled(false);
			} else {
				renrenresidue.setTextColor(getResources().getColor(
						R.color.gray));
				renrenresidue.setText("还可输入" + (limit - shareText.length()) + "字");
				renrenShare.setSelected(true);
				renrenShare.setEnabled(true);
			}
		}

		// Recomputes the remainder after every edit and toggles the share button with the same
		// red/gray rule used for the initial text.
		renrenEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isFirst) {
					isFirst = false;
				} else {
					shareText = renrenEdit.getText().toString();
					int residue = limit - shareText.length();
					if (residue < 0) {
						renrenresidue.setTextColor(getResources().getColor(
								R.color.red));
						renrenresidue.setText("已经超过" + -residue + "字");
						renrenShare.setSelected(false);
						renrenShare.setEnabled(false);
					} else {
						renrenresidue.setTextColor(getResources().getColor(
								R.color.gray));
						renrenresidue.setText("还可输入" + residue + "字");
						renrenShare.setSelected(true);
						renrenShare.setEnabled(true);
					}
				}
			}
		});

		renrenShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = renrenEdit.getText().toString();
				// This check is still needed because empty text leaves a non-negative remainder,
				// which keeps the button enabled.
				if (content != null && !"".equals(content)) {

					if ("1".equals(falg)) {
						if (dirshareurl != null && !"".equals(dirshareurl)) {
							try {
								String[] urls = dirshareurl.split("\\,");
								dirshareurl = urls[2];
							} catch (Exception e) {
							}
						} else {
							dirshareurl = "http://wap.zine-service.example/";
						}
						// The URL ends up both inside the comment text and in the separate url
						// parameter set below.
						content = content + dirshareurl + "（来自手机故事会）";

					} else if ("0".equals(falg)) {
						if (cshareurl != null && !"".equals(cshareurl)) {
							try {
								String[] urls = cshareurl.split("\\,");
								cshareurl = urls[2];
							} catch (Exception e) {
							}
						} else {
							cshareurl = "http://wap.zine-service.example/";
						}
						content = content + cshareurl + "（来自手机故事会）";

					} else if ("2".equals(falg)) {
						System.out.println("shareurl : " + shareurl);
						if (shareurl != null && !"".equals(shareurl)) {
							try {
								String[] urls = shareurl.split("\\,");
								shareurl = urls[2];
							} catch (Exception e) {
							}
						} else {
							shareurl = "http://wap.zine-service.example/";
						}
						content = content + shareurl + "（来自手机故事会）";
					}
					PutShareUrlParam putShareUrlParam = new PutShareUrlParam();
					putShareUrlParam.setComment(content);
					if ("1".equals(falg)) {
						putShareUrlParam.setUrl(dirshareurl);
					} else if ("0".equals(falg)) {
						putShareUrlParam.setUrl(cshareurl);
					} else if ("2".equals(falg)) {
						System.out.println("旧版故事会人人网分享 :  " + shareurl);
						putShareUrlParam.setUrl(shareurl);
					}
					// A new dialog is created only when none is showing, so repeated taps while a
					// request is pending do not stack dialogs, though each tap still sends a
					// request.
					if (mProgressDialog == null) {
						mProgressDialog = new ProgressDialog(
								EbookRenRenActivity.this);
						mProgressDialog.setCancelable(true);
						mProgressDialog.setTitle("请等待");
						mProgressDialog
								.setIcon(android.R.drawable.ic_dialog_info);
						mProgressDialog.setMessage("正在分享");
						mProgressDialog.show();
					}
					try {
						rennClient.getRennService().sendAsynRequest(
								putShareUrlParam, new RennExecutor.CallBack() {
									// The callbacks reset mProgressDialog to null so that the next
									// share attempt creates a fresh dialog.
									@Override
									public void onSuccess(RennResponse response) {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}

										// Closes the screen only after a successful share.
										finish();

									}

									// On failure the dialog is dismissed and the screen stays open
									// with the text intact, with no message shown.
									@Override
									public void onFailed(String errorCode,
											String errorMessage) {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
											mProgressDialog = null;
										}
									}
								});
					} catch (RennException e1) {
						e1.printStackTrace();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						Toast.makeText(EbookRenRenActivity.this, "分享失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EbookRenRenActivity.this, "请填写分享内容！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The theme is applied on every resume rather than in onCreate, so a change of
	 * EbookMoreActivity.isNight made on another screen shows on return.
	 */
	protected void onResume() {
		MobileProbe.onResume(this);

		if (EbookMoreActivity.isNight) {
			night();
		} else {
			day();
		}

		super.onResume();
	};

	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	};

	/**
	 * 夜间主题
	 */
	private void night() {
		renrenroot.setBackgroundColor(getResources().getColor(R.color.black));
		renrenEdit.setBackgroundResource(R.drawable.night_rounded_textview);
		renrenEdit.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * 日间主题
	 */
	private void day() {
		renrenroot.setBackgroundColor(getResources().getColor(R.color.white));
		renrenEdit.setBackgroundResource(R.drawable.rounded_textview);
		renrenEdit.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees matching start and stop events
		// for this screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	};
}
