/*
 * Lets the user edit a preset message and post it through TAPI, together with a picture file
 * stored under the app's data directory, using an OAuthV2 credential passed in the launching
 * Intent. onCreate reads the intent extras and picks a branch by the "falg" string ("0", "1" or
 * "2"). It fills the text box and a characters-left counter, then wires three listeners. The share
 * button appends a URL chosen by the same flag plus a fixed suffix, then uploads on a background
 * thread; success resets and closes the screen, failure shows a toast. onResume switches between
 * night and day colors based on a static flag on EbookMoreActivity.
 */
package com.norronex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.image.ImageUtil;
import com.comm.share.tengxun.api.TAPI;
import com.comm.share.tengxun.oauthv2.OAuthV2;
import com.norronex.more.activity.EbookMoreActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EbookTengXunActivity extends Activity {
	// Suffix appended to every shared message
	private static final String FROM_WO_CN = "（来自手机故事会）";

	private EditText tengxunEdit;
	private Button tengxunShare;
	private LinearLayout tengxunroot;
	private Button close;
	private TAPI tAPI;
	private OAuthV2 oAuthV2;
	private String response;
	private String shareText;
	/**
	 * Each of the three URL fields holds a comma-separated value from the intent. On send, the
	 * field for the current flag is overwritten with its second comma-separated part.
	 */
	private String shareurl;
	private String dirshareurl;
	private String cshareurl;
	private String falg;

	private TextView tengxunresidue;

	/**
	 * This is the most characters the user may type: 129 minus the suffix length. The suffix has 9
	 * characters, so the limit is 120. It is set only in the flag branches, so with any other flag
	 * it stays 0 and every edit shows the text as over the limit.
	 */
	private int limit;

	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_tengxun_share);

		tengxunEdit = (EditText) findViewById(R.id.tengxun_edit);
		tengxunShare = (Button) findViewById(R.id.tengxun_share);
		tengxunroot = (LinearLayout) findViewById(R.id.tengxun_root);
		close = (Button) findViewById(R.id.tengxun_close);
		tengxunresidue = (TextView) findViewById(R.id.tengxunresidue);

		Intent intent = getIntent();
		// getExtras() is read without a null check, so the launching Intent must carry extras.
		oAuthV2 = (OAuthV2) intent.getExtras().getSerializable("oauth");
		falg = intent.getStringExtra("falg");
		dirshareurl = intent.getStringExtra("dirshareurl");
		cshareurl = intent.getStringExtra("cshareurl");
		shareurl = intent.getStringExtra("shareurl");

		// All three branches start from the same preset text. Branches "0" and "2" also make sure
		// news.png exists, while branch "1" uploads screenPic.png, which this class does not
		// write.
		if ("1".equals(falg)) {
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			tengxunEdit.setText(shareText);

			// Worked example: the preset text is 41 characters, so 120 - 41 = 79 remain, the gray
			// count is shown and the button starts enabled.
			limit = 129 - FROM_WO_CN.length();
			if (limit - shareText.length() < 0) {
				tengxunresidue.setTextColor(getResources().getColor(R.color.red));
				tengxunresidue.setText("已经超过" + (-(limit - shareText.length()))
						+ "字");
				tengxunShare.setSelected(false);
				tengxunShare.setEnabled(false);
			} else {
				tengxunresidue.setTextColor(getResources().getColor(R.color.gray));
				tengxunresidue.setText("还可输入" + (limit - shareText.length())
						+ "字");
				tengxunShare.setSelected(true);
				tengxunShare.setEnabled(true);
			}

		} else if ("0".equals(falg)) {
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			tengxunEdit.setText(shareText);

			// If news.png is not yet among the app's private files, the bundled drawable is
			// decoded and written there via openFileOutput, so the later upload has a file to
			// send. A write failure is only logged.
			String picPath = "data/data/com.milavan/files/news.png";
			File picfile = new File(picPath);
			if (!picfile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.news);
				try {
					FileOutputStream fos = openFileOutput("news.png",
							MODE_PRIVATE);
					ImageUtil.getInstance().saveImageLocal(
							ImageUtil.getInstance().bitmapToDrawable(bitmap),
							"news.png", fos);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			limit = 129 - FROM_WO_CN.length();
			if (limit - shareText.length() < 0) {
				tengxunresidue.setTextColor(getResources().getColor(R.color.red));
				tengxunresidue.setText("已经超过" + (-(limit - shareText.length()))
						+ "字");
				tengxunShare.setSelected(false);
				tengxunShare.setEnabled(false);
			} else {
				tengxunresidue.setTextColor(getResources().getColor(R.color.gray));
				tengxunresidue.setText("还可输入" + (limit - shareText.length())
						+ "字");
				tengxunShare.setSelected(true);
				tengxunShare.setEnabled(true);
			}

		} else if ("2".equals(falg)) {
			shareText = "我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			tengxunEdit.setText(shareText);

			String picPath = "data/data/com.milavan/files/news.png";
			File picfile = new File(picPath);
			if (!picfile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.news);
				try {
					FileOutputStream fos = openFileOutput("news.png",
							MODE_PRIVATE);
					ImageUtil.getInstance().saveImageLocal(
							ImageUtil.getInstance().bitmapToDrawable(bitmap),
							"news.png", fos);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			limit = 129 - FROM_WO_CN.length();
			if (limit - shareText.length() < 0) {
				tengxunresidue.setTextColor(getResources().getColor(R.color.red));
				tengxunresidue.setText("已经超过" + (-(limit - shareText.length()))
						+ "字");
				tengxunShare.setSelected(false);
				tengxunShare.setEnabled(false);
			} else {
				tengxunresidue.setTextColor(getResources().getColor(R.color.gray));
				tengxunresidue.setText("还可输入" + (limit - shareText.length())
						+ "字");
				tengxunShare.setSelected(true);
				tengxunShare.setEnabled(true);
			}

		}

		tengxunShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = tengxunEdit.getText().toString();

				// getText().toString() does not return null, so only an empty box falls through to
				// the toast below.
				if (null != text && !"".equals(text)) {
					if ("1".equals(falg)) {
						if (dirshareurl != null && !"".equals(dirshareurl)) {
							try {
								// For "label,url" this keeps "url". A value without a comma makes
								// urls[1] throw; the exception is swallowed and the whole value is
								// kept. Because the field is overwritten, a second tap splits the
								// already-trimmed value, which usually has no comma, and keeps it
								// as it is.
								String[] urls = dirshareurl.split("\\,");
								dirshareurl = urls[1];
							} catch (Exception e) {
							}
						} else {
							// With no URL supplied, a fixed fallback address is used and stored in
							// the field, so later taps reuse it.
							dirshareurl = "http://wap.shareapp.example/";
						}
						text = text + dirshareurl + FROM_WO_CN;

					} else if ("0".equals(falg)) {
						if (cshareurl != null && !"".equals(cshareurl)) {
							try {
								String[] urls = cshareurl.split("\\,");
								cshareurl = urls[1];
							} catch (Exception e) {
							}
						} else {
							cshareurl = "http://wap.shareapp.example/";
						}
						text = text + cshareurl + FROM_WO_CN;

					} else if ("2".equals(falg)) {
						Util.log("tengxun sharurl : " + shareurl);
						
						if (shareurl != null && !"".equals(shareurl)) {
							try {
								String[] urls = shareurl.split("\\,");
								shareurl = urls[1];
							} catch (Exception e) {
							}
						} else {
							shareurl = "http://wap.shareapp.example/";
						}
						text = text + shareurl + FROM_WO_CN;

					}

					// A new TAPI is created on each tap. Its connection is shut down at the end of
					// the worker thread whether the upload returned or threw.
					tAPI = new TAPI("2.a");
					final String posted = text;
					// The upload is a network call, so it runs on a worker thread. The screen is reset
					// and closed, or the failure shown, back on the UI thread.
					final Runnable sent = new Runnable() {
						public void run() {
							tengxunEdit
									.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
							EbookTengXunActivity.this.finish();
						}
					};

					new Thread(new Runnable() {
						public void run() {
							try {

								// The flag is checked again here. With any value other than "0",
								// "1" or "2" nothing is uploaded, sent never runs, and the screen
								// stays open.
								if ("1".equals(falg)) {
									String picPath = "data/data/com.milavan/files/screenPic.png";
									// addPic posts the composed text and the picture at picPath in
									// "json" format, along with a loopback address argument.
									response = tAPI.addPic(oAuthV2, "json", posted,
											"127.0.0.1", picPath);
									runOnUiThread(sent);

								} else if ("0".equals(falg)) {
									String picPath = "data/data/com.milavan/files/news.png";
									response = tAPI.addPic(oAuthV2, "json", posted,
											"127.0.0.1", picPath);
									runOnUiThread(sent);

								} else if ("2".equals(falg)) {
									String picPath = "data/data/com.milavan/files/news.png";
									response = tAPI.addPic(oAuthV2, "json", posted,
											"127.0.0.1", picPath);
									runOnUiThread(sent);
								}
							} catch (Exception e) {
								// Any exception from the upload lands here. The screen is left
								// open and the edited text kept, so the user can tap share again.
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(EbookTengXunActivity.this, "分享失败，请稍后再试", Toast.LENGTH_SHORT)
												.show();
									}
								});
							}

							tAPI.shutdownConnection();
						}
					}).start();
				} else {
					Toast.makeText(EbookTengXunActivity.this, "请填写分享信息", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		tengxunEdit.addTextChangedListener(new TextWatcher() {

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
				// isFirst starts false (the preset text is set before this watcher), so every edit recounts.
				if (isFirst)
					isFirst = false;
				else {
					shareText = tengxunEdit.getText().toString();
					// This applies the same rule as onCreate. A negative residue shows the excess
					// in red and disables the button; zero or more shows the remainder in gray.
					// Example: with limit 120, typing 125 characters gives residue -5, shown as 5
					// over.
					int residue = limit - shareText.length();
					if (residue < 0) {
						tengxunresidue.setTextColor(getResources().getColor(
								R.color.red));
						tengxunresidue.setText("已经超过" + (-residue) + "字");
						tengxunShare.setSelected(false);
						tengxunShare.setEnabled(false);

					} else {
						tengxunresidue.setTextColor(getResources().getColor(
								R.color.gray));
						tengxunresidue.setText("还可输入" + residue + "字");
						tengxunShare.setSelected(true);
						tengxunShare.setEnabled(true);
					}
				}
			}
		});

		// Closing simply finishes the activity; nothing is posted and the typed text is discarded.
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EbookTengXunActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		MobileProbe.onResume(this);
		// The theme is re-applied on every resume, so a change to EbookMoreActivity.isNight made
		// while this screen was hidden shows on return.
		if (EbookMoreActivity.isNight)
			night();
		else
			day();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobileProbe.onPause follows super.onPause, mirroring onResume, where
		// MobileProbe.onResume runs before super, so each visible period is reported once.
		MobileProbe.onPause(this);
	}

	private void night() {
		tengxunroot.setBackgroundColor(getResources().getColor(R.color.black));
		tengxunEdit.setBackgroundResource(R.drawable.night_rounded_textview);
		tengxunEdit.setTextColor(getResources().getColor(R.color.white));
	}

	private void day() {
		tengxunroot.setBackgroundColor(getResources().getColor(R.color.white));
		tengxunEdit.setBackgroundResource(R.drawable.rounded_textview);
		tengxunEdit.setTextColor(getResources().getColor(R.color.black));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop report this activity's start and stop to EasyTracker as a matched
		// pair.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
