/*
 * Shows a web payment page for one order whose number, subject, amount and type arrive as intent
 * extras, and sends the user back to UserInfoActivity once paid. onCreate runs findView, initData,
 * initWebView and initWebViewContent in that order: initData writes into topbar_title, and the
 * WebView clients and settings must be in place before the first load. This activity is exposed to
 * page script under the name BackPayView, which makes its public back and payBack methods
 * reachable from the page. The paystatus field links payBack to the close button.
 */
package com.milavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.net.URLEncoder;

public class AlipayPayActivity extends Activity {

	TextView txtBack;
	WebView webView;
	View progreassView;
	View webLayView;
	TextView topbar_title;
	String orderNo;
	String subject;
	String RMB;
	String type;
	/**
	 * Stays 0 until payBack sets it to 100; CloseListener only treats the payment as done when it
	 * reads exactly 100.
	 */
	int paystatus;
	String payHost;//支付页所在站点
	
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.pay_type_alipay);
		findView();
		initData();
		initWebView();
		initWebViewContent();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		orderNo = bundle.getString("orderNo");	
		subject = bundle.getString("subject");
		RMB = bundle.getString("RMB");	
		type = bundle.getString("type");
		// Any type other than these two leaves the title that the layout sets.
		if("cz_alipay".equals(type))
			topbar_title.setText("账户充值");
		else if("vip_alipay".equals(type))
			topbar_title.setText("开通续费VIP");
	}

	private void findView() {
		txtBack = (TextView) findViewById(R.id.topbar_btn_back);
		webView = (WebView)findViewById(R.id.alipay_webview);
		progreassView = findViewById(R.id.alipay_lay_pro);
		webLayView = findViewById(R.id.alipay_wvlayout);
		topbar_title = (TextView)findViewById(R.id.topbar_title);
		txtBack.setOnClickListener(new CloseListener());
	}
	
	protected void showWebViewLoading() {
		progreassView.setVisibility(View.VISIBLE);   
		webLayView.setVisibility(View.GONE);	
	}		
	
	protected void closeWebViewLoading() {
		progreassView.setVisibility(View.GONE);   
		webLayView.setVisibility(View.VISIBLE);	
	}			
	
	@SuppressWarnings("deprecation")
	private void initWebViewContent(){
		// Only the subject is URL-encoded; orderNo and RMB go in exactly as passed, e.g. orderNo
		// "A1" and RMB "1.00" give "WIDout_trade_no=A1&WIDsubject=...&WIDtotal_fee=1.00".
		String data="WIDout_trade_no="+orderNo+"&WIDsubject="+URLEncoder.encode(subject)+"" +
				"&WIDtotal_fee="+RMB;
		String result="http://wap.readerapp.example/alipay/alipayapi.jsp?"+data ;
		// The host of this first URL is kept so setBridge can pass it with every later URL the
		// WebView moves to.
		payHost = Uri.parse(result).getHost();
		webView.loadUrl(result) ;		    
	}	
	
	@SuppressWarnings("deprecation")
	private void initWebView( ){
		showWebViewLoading();	
		webView.requestFocus();
		  webView.setWebViewClient(new WebViewClient() {
			  @Override
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  setBridge(url);
				  webView.loadUrl(url);
		          return true;
		      }
		  });
		 webView.setWebChromeClient(new WebChromeClient() {
		        @Override
		        public void onProgressChanged(WebView view, int newProgress) {
		            super.onProgressChanged(view, newProgress);
		            // Progress above 90 counts as loaded, so the spinner shown by initWebView
		            // gives way to the page; this can run several times per load but only sets
		            // visibility.
		            if(newProgress > 90){
		            	closeWebViewLoading();		   
		            }
		        }
		  });
			WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        webSettings.setSavePassword(false);
	        webView.addJavascriptInterface(this, "BackPayView");
	}
	
	//JS接口只对支付页所在站点的页面开放
	private void setBridge(String url) {
		WidgetTools.setBridge(webView, this, "BackPayView", payHost, url);
	}
	
	/**
	 * Unlike the close button, this always clears the pay screens and opens UserInfoActivity with
	 * refresh "true", whatever paystatus holds.
	 */
	public void back() {	
		((SysApplication)getApplicationContext()).clearPayViews();
		Intent intent = new Intent(AlipayPayActivity.this, UserInfoActivity.class);
		intent.putExtra("refresh", "true");
		startActivity(intent);
		finish();
	}
	
	public void payBack() {
		paystatus = 100;
		Util.log("AlipayPayActivity", "支付宝交易成功:paystatus="+paystatus);
	}	
	
	private final class CloseListener implements View.OnClickListener {
		public void onClick(View v) {
			// Only after a reported success does closing open a refreshed UserInfoActivity;
			// otherwise the activity just finishes and the previous screen returns.
			if(paystatus == 100) {
				((SysApplication)getApplicationContext()).clearPayViews();
				Intent intent = new Intent(AlipayPayActivity.this, UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				startActivity(intent);
			}
			finish();
		}
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through WebView history; setBridge gets the URL from
		// WidgetTools.backUrl before goBack, in the same way shouldOverrideUrlLoading calls it
		// before each load.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			setBridge(WidgetTools.backUrl(webView));
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override  
    protected void onResume() {  
        super.onResume();  
        // The CNZZ probe is paired with onPause, and EasyTracker below is paired between onStart
        // and onStop.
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
