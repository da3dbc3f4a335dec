/*
 * Shows an editable share message preset to a fixed invitation text, counts the characters left
 * against a limit, and on confirm uploads the text plus a link and a fixed suffix with an image
 * through SinaWeiboShareUtil, then closes. The intent extra falg ("0", "1" or "2") picks which
 * link extra is appended and which image path is uploaded. onCreate fills the text, sets the limit
 * and installs the listeners. The text watcher keeps the counter and the share button's enabled
 * state in step with the text, and onResume applies day or night colours from a static flag.
 */
package com.norronex.share.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.comm.function.Util;
import com.comm.image.ImageUtil;
import com.comm.share.sina.SinaWeiboShareUtil;
import com.norronex.more.activity.EbookMoreActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(16)
public class EbookSinaActivity extends Activity {
	private EditText sinaEdit;
	private Button sinaShare;
	private Button close;
	private LinearLayout shareroot;
	private Context mContext=null;
	private TextView sinaresidue;
	/**
	 * Last counted message text; the preset text is 41 characters, so 121 − 41 = 80 characters
	 * remain at start.
	 */
	private String str;
	/**
	 * Maximum length of the typed text: 130 minus the 9-character suffix, which is 121. It is set
	 * only inside the falg branches, so it stays 0 for any other falg and any typed text then
	 * counts as too long.
	 */
	private int limit;
	private boolean isFirst=false;
	/**
	 * Intent extra choosing the share mode; it is compared only with "0", "1" and "2".
	 */
	private String falg;
	/**
	 * Link extras may hold several comma-separated URLs; the share click replaces each with its
	 * first entry, or with a default address when it is null or empty.
	 */
	private String dirshareurl;
	private String cshareurl;
	private String shareurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_sina_share);
		mContext=this;
		sinaEdit = (EditText)this.findViewById(R.id.sina_edit);
		sinaShare = (Button)this.findViewById(R.id.sina_share);
		close = (Button)this.findViewById(R.id.sina_close);
		shareroot = (LinearLayout)this.findViewById(R.id.sina_share_root);
		sinaresidue = (TextView)this.findViewById(R.id.sinaresidue);
		
		Intent intent = getIntent();
		falg = intent.getStringExtra("falg");
		dirshareurl = intent.getStringExtra("dirshareurl");
		cshareurl = intent.getStringExtra("cshareurl");
		shareurl = intent.getStringExtra("shareurl");
		if("1".equals(falg)){
			//目录分享
			str="我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			// The suffix is appended only at share time, so its length is reserved here; the link
			// appended next to it is not part of this count.
			limit = 130 - "（来自手机故事会）".length();
			if( (limit - str.length()) < 0 ){ //超出
				sinaresidue.setTextColor(getResources().getColor(R.color.red));
				sinaresidue.setText("已经超过"+ -(limit - str.length())+"字");
				sinaShare.setSelected(false);
				sinaShare.setEnabled(false);
			}else{
				sinaresidue.setTextColor(getResources().getColor(R.color.gray));
				sinaresidue.setText("还可输入"+ (limit - str.length())+"字");
				sinaShare.setSelected(true);
				sinaShare.setEnabled(true);			
			}
		}else if("0".equals(falg)){
			str="我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			//将背景图存储在指定的文件夹内,用于分享
			String picPath = "data/data/com.milavan/files/news.png";
			File picfile = new File(picPath);
			// Writes the bundled drawable into the app's private files as news.png only when no
			// file exists yet, so later opens reuse it. An IOException is only printed, and the
			// upload then sends whatever is at that path.
			if (!picfile.exists()) {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.news);
				try {
					FileOutputStream outS =openFileOutput("news.png", Context.MODE_PRIVATE);
					ImageUtil.getInstance().saveImageLocal(ImageUtil.getInstance().bitmapToDrawable(bitmap), "news.png", outS);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
				
			limit = 130 - "（来自手机故事会）".length();
			if( (limit - str.length()) < 0 ){ //超出
				sinaresidue.setTextColor(getResources().getColor(R.color.red));
				sinaresidue.setText("已经超过"+ -(limit - str.length())+"字");
				sinaShare.setSelected(false);
				sinaShare.setEnabled(false);
			}else{
				sinaresidue.setTextColor(getResources().getColor(R.color.gray));
				sinaresidue.setText("还可输入"+ (limit - str.length())+"字");
				sinaShare.setSelected(true);
				sinaShare.setEnabled(true);			
			}			
		}else if("2".equals(falg)){
			str="我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。";
			sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
			//将背景图存储在指定的文件夹内,用于分享
			String picPath = "data/data/com.milavan/files/news.png";
			File picfile = new File(picPath);
			if (!picfile.exists()) {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.news);
				try {
					FileOutputStream outS =openFileOutput("news.png", Context.MODE_PRIVATE);
					ImageUtil.getInstance().saveImageLocal(ImageUtil.getInstance().bitmapToDrawable(bitmap), "news.png", outS);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
				
			limit = 130 - "（来自手机故事会）".length();
			if( (limit - str.length()) < 0 ){ //超出
				sinaresidue.setTextColor(getResources().getColor(R.color.red));
				sinaresidue.setText("已经超过"+ -(limit - str.length())+"字");
				sinaShare.setSelected(false);
				sinaShare.setEnabled(false);
			}else{
				sinaresidue.setTextColor(getResources().getColor(R.color.gray));
				sinaresidue.setText("还可输入"+ (limit - str.length())+"字");
				sinaShare.setSelected(true);
				sinaShare.setEnabled(true);			
			}			
		
		}
		// Recounts after every edit as residue = limit − length. For example, 125 characters
		// against 121 shows "exceeded by 4" in red and disables the share button, so an over-long
		// message cannot be sent.
		sinaEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				// isFirst starts false (the preset text is set before this watcher), so every edit recounts.
				if(!isFirst){
					str = sinaEdit.getText().toString();
					int residue = limit - str.length();
					if(residue < 0){
						sinaresidue.setTextColor(getResources().getColor(R.color.red));
						sinaresidue.setText("已经超过"+ -residue+"字");
						sinaShare.setSelected(false);
						sinaShare.setEnabled(false);
					}else{
						sinaresidue.setTextColor(getResources().getColor(R.color.gray));
						sinaresidue.setText("还可输入"+residue+"字");
						sinaShare.setSelected(true);
						sinaShare.setEnabled(true);
					}
				}else{
					isFirst = false;
				}
				
			}
		});
		sinaShare.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				String content = sinaEdit.getText().toString();
				// Empty text only shows a toast and keeps the screen open, so nothing is uploaded.
				if(content==null||"".equals(content)){
					Toast.makeText(EbookSinaActivity.this, "请填写分享信息", Toast.LENGTH_SHORT).show();
				}else{
					if("1".equals(falg)){
							Util.log("dirshareurl : "+dirshareurl);
						if(dirshareurl!=null&&!"".equals(dirshareurl)){
							try {
								// With "a,b" only "a" is kept; the field itself is overwritten, so
								// a later click reuses the trimmed value.
								String[] urls = dirshareurl.split("\\,");
								dirshareurl = urls[0]; 
							} catch (Exception e) {
							}
						}else{
							dirshareurl = "http://wap.sharesite.example/";
							
						}
						content = content+dirshareurl+"（来自手机故事会）";
					}else if("0".equals(falg)){
						if(cshareurl!=null&&!"".equals(cshareurl)){
							try {
								String[] urls = cshareurl.split("\\,");
								cshareurl = urls[0]; 
							} catch (Exception e) {
							}
						}else{
							cshareurl = "http://wap.sharesite.example/";
						}
						content = content+cshareurl+"（来自手机故事会）";
					}else if("2".equals(falg)){
						Util.log("sina sharurl : "+shareurl);
						if(shareurl!=null&&!"".equals(shareurl)){
							try {
								String[] urls = shareurl.split("\\,");
								shareurl = urls[0];
							} catch (Exception e) {
							} 
						}else{
							shareurl = "http://wap.sharesite.example/";
							
						} 
						content = content+shareurl+"（来自手机故事会）";						
					}
					// Mode 1 uploads the screenshot path, which this class never writes; modes 0
					// and 2 upload the news.png prepared in onCreate. Any other falg uploads
					// nothing and leaves the screen open.
					if("1".equals(falg)){
						//截屏
						String picPath = "data/data/com.milavan/files/screenPic.png";
						SinaWeiboShareUtil.getInstance(mContext).upload(content, picPath, null, null);
						sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
						finish();
					}else if("0".equals(falg)){
						//用默认图片
						String picPath = "data/data/com.milavan/files/news.png";
						SinaWeiboShareUtil.getInstance(mContext).upload(content, picPath, null, null);
						sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");
						finish();
					}else if("2".equals(falg)){
						//用默认图片
						String picPath = "data/data/com.milavan/files/news.png";
						SinaWeiboShareUtil.getInstance(mContext).upload(content, picPath, null, null);
						sinaEdit.setText("我正在使用《手机故事会》 阅读故事,感觉很赞！邀请你一起来体验感受精彩的故事之旅。");		
						finish();
					}
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// The probe call is paired with the one in onPause. The theme is re-applied on every
		// resume, so a day or night change made on another screen shows on return.
		MobileProbe.onResume(this);
		if(EbookMoreActivity.isNight){
			night();
		}else{
			day();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	/**
	 * Night colours: black background, white text and the night rounded background; day() reverses
	 * them.
	 */
	private void night() {
		shareroot.setBackgroundColor(getResources().getColor(R.color.black));
		sinaEdit.setTextColor(getResources().getColor(R.color.white));
		sinaEdit.setBackgroundResource(R.drawable.night_rounded_textview);
	}
	
	   private void day(){
		    shareroot.setBackgroundColor(getResources().getColor(R.color.white));
		    sinaEdit.setTextColor(getResources().getColor(R.color.black));
		    sinaEdit.setBackgroundResource(R.drawable.rounded_textview);
	    }
	   
		@Override	  
		protected void onStart() {
			super.onStart();
			// The tracker start here is paired with activityStop in onStop.
			EasyTracker.getInstance(this).activityStart(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
		}
}
