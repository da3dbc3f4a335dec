/*
 * Hosts a payment page in a WebView and hands it the payment string from the info extra through a
 * JavaScript object named GET_CLIENT_DATA. onCreate reads the type, info, mode and payData extras,
 * then initWebView installs the clients and the bridge and loads the page PartnerConfig gives for
 * that mode. Page script calls fetch to read info, payback to mark success and toClose to leave.
 * The top-bar back button reads the flag set by payback to decide whether to open UserInfoActivity
 * with a refresh request.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.port.sina.data.HtmlPayData;
import com.milavan.port.sina.pay.PartnerConfig;

public class SinaWapPayActivity extends Activity {
	
	private WebView payWeb;
	private HtmlPayData payData;
	private String info;
	private int mode;
	String type;
	TextView topbar_title , txtBack;
	View progreassView , webLayView;
	int paystatus;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.pay_type_sinapay);
		payWeb = (WebView) findViewById(R.id.qWeb);
		txtBack = (TextView) findViewById(R.id.topbar_btn_back);
		progreassView = findViewById(R.id.sina_lay_pro);
		webLayView =findViewById(R.id.sina_wvlayout);
	    topbar_title = (TextView)findViewById(R.id.topbar_title);
	    
	    txtBack.setOnClickListener(new CloseListener());
	    type = getIntent().getStringExtra("type");
	    if("cz_sina".equals(type)){
	    	topbar_title.setText("账户充值");
		}else if("vip_sina".equals(type)){
			topbar_title.setText("开通续费VIP");
		}
		info = getIntent().getStringExtra("info");
		Util.log("webview info : "+info);
		// mode defaults to 2 when the extra is missing. It picks both the page that is loaded and
		// the host passed to setBridge.
		mode = getIntent().getIntExtra("mode", 2);
		Util.log("SinaWapPayActivity##webview mode : "+mode);
		// payData is dereferenced in initWebView's log call, so the extra has to be present.
		payData = (HtmlPayData) getIntent().getSerializableExtra("payData");
		initWebView();
	}
	//初始化
	private void initWebView(){
		showWebViewLoading();//显示loading
		payWeb.getSettings().setJavaScriptEnabled(true);
		payWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading view stays until progress reaches exactly 100.
				if(newProgress==100){
					closeWebViewLoading();//隐藏loading
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		payWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigations to about:blank are swallowed: returning true without loading them
				// keeps the current page.
				if (!url.equalsIgnoreCase("about:blank")) {
					setBridge(url);
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			}
		});
		payWeb.addJavascriptInterface(new JsToJava(), "GET_CLIENT_DATA");
		payWeb.getSettings().setLoadWithOverviewMode(true);
		Util.log("pid : "+payData.pid+" , orderAmount : "+payData.orderAmount+", bgUrl : "+payData.bgUrl);
		Util.log("html : "+PartnerConfig.htmlUrl(mode));
		// The page loaded is blockhtmlUrl(mode), whose host setBridge uses as the allowed site.
		payWeb.loadUrl(PartnerConfig.blockhtmlUrl(mode));
		
	}
	//JS接口只对支付页所在站点的页面开放，别的站点的页面取不到支付信息
	private void setBridge(String url){
		// Each call hands WidgetTools a new JsToJava instance. Every instance reads and writes the
		// same activity fields, so it makes no difference which one the page ends up seeing.
		WidgetTools.setBridge(payWeb, new JsToJava(), "GET_CLIENT_DATA", Uri.parse(PartnerConfig.blockhtmlUrl(mode)).getHost(), url);
	}

	/**
	 * fetch returns the info extra unchanged, and payback sets paystatus to 100 for CloseListener.
	 * toClose opens UserInfoActivity with refresh set, clears the pay screens and finishes without
	 * checking paystatus.
	 */
	final class JsToJava {
		public String fetch() {
			return info;
		}
		public void toClose(){
			Intent intent = new Intent(SinaWapPayActivity.this,UserInfoActivity.class);
			intent.putExtra("refresh", "true");
			startActivity(intent);
			((SysApplication) getApplicationContext()).clearPayViews();
			finish();
		}
		public void payback(){
			paystatus = 100;
		}
	}
	//展示loading
	protected void showWebViewLoading(){
		progreassView.setVisibility(View.VISIBLE);
		webLayView.setVisibility(View.GONE);
	}
	//隐藏loading
	protected void closeWebViewLoading(){
		progreassView.setVisibility(View.GONE);
		webLayView.setVisibility(View.VISIBLE);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && payWeb.canGoBack()) {
        	// The bridge is moved to the URL being returned to before going back. With no history
        	// left, the default back handling applies.
        	setBridge(WidgetTools.backUrl(payWeb));
        	payWeb.goBack();// 返回前一个页面 
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //关闭界面
    private final class CloseListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only the 100 set by payback triggers the refresh; otherwise the screen just closes.
			if(paystatus==100){
				Intent intent = new Intent(SinaWapPayActivity.this,UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				startActivity(intent);
				((SysApplication) getApplicationContext()).clearPayViews();
			}
			finish();
		}
	}
 // 移动探针 手动 activity
	@Override
	protected void onResume() {
		super.onResume();

		// 移动探针 手动 activity (回复)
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
