/*
 * Shows a payment page in a WebView for an order passed in through intent extras, then returns to
 * UserInfoActivity when the user is done. onCreate has to call findView, initData, initWebView and
 * initWebViewContent in that order. initData writes the title into a view that findView looks up,
 * and initWebViewContent records the payHost that setBridge passes along with every URL the
 * WebView navigates to. The page's script calls payBack through the BackPayView interface to set
 * paystatus to 100. The top-bar back button reads that flag to decide whether to open
 * UserInfoActivity with a refresh request before finishing.
 */
package com.milavan.activity;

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

public class ShengPayWapActivity extends Activity {

	WebView webView;
	String orderNo,RMB,subject,body,payType ;
	String type;//哪个业务使用盛大支付
	TextView topbar_title;
	TextView txtBack;
	View progreassView ,webLayView ;
	/**
	 * Zero until payBack sets it to 100, which is the only value CloseListener checks.
	 */
	int paystatus;
	/**
	 * Set once in initWebViewContent from the built URL and passed to every setBridge call after
	 * that.
	 */
	String payHost;//支付页所在站点
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.pay_type_shengpay);
		findView();//初始化控件
		initData();//初始化数据
		initWebView();//初始化webview
		initWebViewContent();//访问网页
	}
	
	/**
	 * Expects the starting intent to carry extras, and a missing key just gives a null string. A
	 * title is set only for the two known type values, so any other type keeps the layout's title.
	 */
	private void initData(){
		Bundle b = getIntent().getExtras();
		orderNo = b.getString("orderNo");
		subject = b.getString("subject");
		RMB = b.getString("RMB");
		type = b.getString("type");
		body = b.getString("body");
		payType = b.getString("payType");
		
		if("cz_shengpay".equals(type)){
			topbar_title.setText("账户充值");
		}else if("vip_shengpay".equals(type)){
			topbar_title.setText("开通续费VIP");
		}
	}
	
	private void findView(){
		txtBack=(TextView)findViewById(R.id.topbar_btn_back);
		webView = (WebView) findViewById(R.id.alipay_webview);
		progreassView = findViewById(R.id.alipay_lay_pro);
	    webLayView =findViewById(R.id.alipay_wvlayout);
	    topbar_title = (TextView)findViewById(R.id.topbar_title);
	    
	    txtBack.setOnClickListener(new CloseListener());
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
	private void initWebViewContent(){
		// orderNo, RMB and payType are appended as they are, while subject and body go through
		// URLEncoder.encode, so a subject like "a b" is sent as "a+b".
		String param = "orderNo="+orderNo+"&orderAmount="+RMB+"&productName="+URLEncoder.encode(subject)+"&productDesc="+URLEncoder.encode(body)+"&payType="+payType;
		String url = "http://wap.bookpay.example/shengpay/order.jsp?"+param;
		Util.log("ShengPayWapActivity","url="+url);
		// Taken from the same URL that is loaded, so the bridge host always matches the site of
		// the first page.
		payHost = Uri.parse(url).getHost();
		webView.loadUrl(url);
		
	}
	private void initWebView(){
		// The loading view stays up until the WebChromeClient below reports progress above 90.
		showWebViewLoading();//显示loading
		//获取焦点
		webView.requestFocus();
		//支付页面在当前webview显示
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this WebView instead of an outside browser. setBridge runs
				// before loadUrl so the interface is set up for the new URL first, and returning
				// true tells the WebView the app has handled the navigation.
				setBridge(url);
				webView.loadUrl(url);
				return true;
			}
		});
		//设置进度条
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress from 91 to 100 counts as loaded, so the page shows just before it
				// finishes. Calling closeWebViewLoading again only reapplies the same visibility.
				if(newProgress>90){
					closeWebViewLoading();//隐藏loading
				}
			}
		});
		//支持Javascript
		WebSettings settings = webView.getSettings() ;
		settings.setJavaScriptEnabled(true);
		//自适应
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		//禁止wbeview使用android内置密码功能
		settings.setSavePassword(false);
		//盛大支付完成后的js
		webView.addJavascriptInterface(this, "BackPayView");
		
	}
	//JS接口只对支付页所在站点的页面开放，别的站点的页面调用不到
	private void setBridge(String url){
		WidgetTools.setBridge(webView, this, "BackPayView", payHost, url);
	}
	//返回原计程序
	public void goBack(){
		// Does the same steps as CloseListener after a successful payment, but here paystatus is
		// not checked.
		Intent intent = new Intent(ShengPayWapActivity.this,UserInfoActivity.class);
		intent.putExtra("refresh", "true");
		startActivity(intent);
		((SysApplication) getApplicationContext()).clearPayViews();
		finish();
	}
	//交易成功后由页面js调用
	public void payBack() {
		paystatus = 100;
		Util.log("ShengPayWapActivity", "盛付通交易成功:paystatus="+paystatus);
	}
	//按返回，网页返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bridge is updated for the URL the WebView is about to go back to, before it does so.
        // With no history left, the key falls through to the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	setBridge(WidgetTools.backUrl(webView));
        	webView.goBack();// 返回前一个页面 
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //关闭界面
    private final class CloseListener implements View.OnClickListener {

		public void onClick(View v) {
			// Without a recorded success the screen only finishes.
			if(paystatus==100){
				Intent intent = new Intent(ShengPayWapActivity.this,UserInfoActivity.class);
				intent.putExtra("refresh", "true");
				startActivity(intent);
				((SysApplication) getApplicationContext()).clearPayViews();
			}
			finish();
		}
	}
    @Override
    protected void onResume() {
        // onResume/onPause pair the MobileProbe calls, and onStart/onStop below pair the analytics
        // tracker calls.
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
