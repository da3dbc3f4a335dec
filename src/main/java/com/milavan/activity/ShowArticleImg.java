/*
 * Shows one image full screen from the URL in the picurl extra and lets the user save it to a
 * download folder. The universal image loader fetches and shows the image, with a progress bar
 * visible while it loads. The download button starts a worker thread that loads the image again
 * through ImageUtil and writes it to disk. The thread reports back through the handler, which
 * shows the result as a toast.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.FileUtil;
import com.comm.function.SysApplication;
import com.comm.image.ImageUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.milavan.R;

public class ShowArticleImg extends Activity implements View.OnClickListener {

	private ImageView showimg;
	private TextView tvBack,tvDown;
	private ProgressBar progressBar;
	private String picurl;
	//定义ImageLoader实例
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; //显示图像设置
	
	
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		// Has to come before setContentView, since the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_showimg);
		
		showimg = (ImageView) findViewById(R.id.showimg);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		tvBack = (TextView) findViewById(R.id.show_back);
		tvDown = (TextView) findViewById(R.id.show_down);
		
		tvBack.setOnClickListener(this);
		tvDown.setOnClickListener(this);
		
		Intent i = getIntent(); 
		picurl = i.getStringExtra("picurl");
		
		//使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loading)//不能为空显示的图片
		.showImageOnFail(R.drawable.loading)//加载失败显示的图片
		.cacheInMemory(true)//启用内存缓存
		.cacheOnDisc(true)//启用外存缓存
		.imageScaleType( ImageScaleType.EXACTLY )
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		//调用ImageLoader对象的displayImage()方法传值并显示图片
		imageLoader.displayImage(picurl, showimg,
				options, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The progress bar is hidden again on both failure and completion.
						progressBar.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
	                }
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						
					}
					
				});
		
	}
	/**
	 * Created on the main thread, so handleMessage runs there and can show toasts. A what of 0
	 * carries the saved path in obj, -1 means failure, and any other value is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				showMsg("图片下载成功，保存地址:"+msg.obj.toString(), Toast.LENGTH_LONG);
			}else if(msg.what == -1){
				showMsg("下载失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		};
	};
	
	/**
	 * Both the fetch and the save run off the main thread, and the result reaches the UI only
	 * through a single message.
	 */
	public void downLoad(final String url){
		
		showMsg("开始下载图片，请稍后...", Toast.LENGTH_SHORT);
		
		new Thread(
				
				new Runnable() {
					
					public void run() {
						boolean flag = false;
						// The file name is everything after the last slash, so .../a/b.jpg gives
						// b.jpg appended to the download directory. A URL with no slash keeps the
						// whole string, because lastIndexOf returns -1.
						String filename = FileUtil.getInstance().getPathDownImg()+url.substring(url.lastIndexOf("/")+1);
						Message msg = handler.obtainMessage();
						// flag stays false if either call throws. The finally block turns that, or
						// a false result from saveImage, into what -1, so exactly one message is
						// sent either way.
						try {
							Drawable drawable = ImageUtil.getInstance().loadImageFromUrl(url);
							flag = ImageUtil.getInstance().saveImage(drawable, filename);
						} catch (Exception e) {
							msg.what = -1;
						}finally{
							if(flag){
								msg.what = 0;
								msg.obj = filename;
							}else{
								msg.what = -1;
							}
							msg.sendToTarget();
						}
					}//end run
				}
				).start();// new thread end
		
	}//end downLoad
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.show_back:
				finish();
				break;
			case R.id.show_down:
				downLoad(picurl);
				break;
		}
	}
	
	private void showMsg(String msg,int time){
		// The field is overwritten with the new toast, and the earlier toast is not cancelled.
		toast = Toast.makeText(this, msg, time);
		toast.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	    //移动探针 手动 activity  (回复)
	    MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//移动探针 手动 activity  (暂停)
	    MobileProbe.onPause(this);
	   
	}
	
	//GA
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
