/*
 * Submits a payment order on a background thread and, once the server accepts it, builds a signed
 * payment request and opens SinaWapPayActivity with it. submitOrder generates orderNO, shows a
 * loading dialog and calls addSinaOrderInfo with payType. The worker reports ORDER_SUCC or
 * ORDER_FAIL to mHandler, which runs on the handler's thread. On success, startHtml5 fills an
 * HtmlPayData from the stored fields, signs it and passes it on both as JSON and as a serialized
 * object. getLocalIpAddress supplies the client IP that goes into that request.
 */
package com.milavan.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.comm.file.SharedTools;
import com.comm.widget.WidgetTools;
import com.milavan.activity.SinaWapPayActivity;
import com.milavan.port.sina.data.HtmlPayData;
import com.milavan.port.sina.pay.PartnerConfig;
import com.milavan.port.sina.pay.RequestParameterUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;

/**
 * 新浪 支付
 */
public class SinaService {
	public static final String PAYTYPE_1 = "30";
	public static final String PAYTYPE_2 = "10";
	public static final int ORDER_SUCC = 101;
	public static final int ORDER_FAIL = 102;
	public static final int ORDER_ERROR = 503;
	
	Activity context;

	Dialog dialog;

	String orderNO;

	String money;

	String RMB;

	String subject;

	String body;

	String days;

	String type;

	String payType;
	
	public SinaService(Activity context,String money,String RMB, String subject, String body,
			String days, String type,String payType) {
		this.context = context;
		this.money = money;
		this.RMB = RMB;
		this.subject = subject;
		this.body = body;
		this.days = days;
		this.type = type;
		this.payType = payType;
	}

	public void submitOrder() {
		final Pay pay = new Pay(context);
		
		orderNO = getOutTradeNo();
		closeProgress();
		dialog = WidgetTools.createLoadingDialog(context,"正在提交订单信息...");
        dialog.show();
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					int back = pay.addSinaOrderInfo(SharedTools
							.getString(context, "user", "userID"), orderNO, RMB,
							money, days, subject, body,"360",payType);
					if (back == 0) {
						msg.what = ORDER_SUCC;
					} else {
						msg.what = ORDER_FAIL;
					}
				} catch (Exception e) {
					msg.what = ORDER_FAIL;
					e.printStackTrace();
				}finally{
					// Sent from finally so the dialog is always closed; a caught exception reports
					// ORDER_FAIL.
					mHandler.sendMessage(msg);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 生成订单ID
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);
		Random r = new Random();
		// Uses the same 25-character layout: timestamp, userID, random digits and ten padding
		// zeros, then truncated.
		return (strKey + SharedTools.getString(context, "user", "userID") + Math
				.abs(r.nextInt()) + "0000000000").substring(0, 25);
	}

	/**
	 * 关闭提交已提交过度动画
	 */
	private void closeProgress() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs the service, and startHtml5 runs on that
	 * thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgress();
			switch (msg.what) {
			case ORDER_SUCC:
				startHtml5();
				break;
			case ORDER_FAIL:
				WidgetTools.showToastShort(context, "订单提交失败，请联系客服");
				break;
			}
			super.handleMessage(msg);
		}
	};
    
	private void startHtml5(){
		HtmlPayData payData = new HtmlPayData();

		payData.bgUrl = "http://wap.novelsite.example/admin/SinaPay"; 
		payData.inputCharset = "1"; 
		payData.version = "v2.3";
		payData.language = "1"; 
		payData.signType = "1"; 
		payData.merchantAcctId = PartnerConfig.getAcctId(0); 
		payData.orderId = orderNO; 
		// RMB is read as a decimal amount and sent in hundredths with no fraction: "12.5" becomes
		// 1250.0 and then "1250". RMB must parse as a number, or this throws on the handler's
		// thread.
		payData.orderAmount = String.format("%.0f", Double.valueOf(RMB)*100); 
		payData.orderTime = PartnerConfig.createMerchantOrderTime(); 
		payData.productName = subject; 
		payData.productNum = "1"; 
		payData.payType = payType;
		payData.pid = PartnerConfig.getPid(0);
		payData.ip = getLocalIpAddress();
		// The signature is computed only after every other field has been assigned, using signType
		// and PartnerConfig.key.
		payData.signMsg = RequestParameterUtil.getSign(payData.getSignContent(), payData.signType, PartnerConfig.key);
		
		String info = payData.toJson();
		
		Intent intent = new Intent(context, SinaWapPayActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("mode", 0);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		// payData is passed twice: as the JSON string under "info" and as a Serializable under
		// "payData".
		bundle.putSerializable("payData", payData);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}
	/**
	 * Returns the host address of the first non-loopback address found while walking all
	 * interfaces in enumeration order, which may be IPv4 or IPv6. Returns null when there is no
	 * such address or the interfaces cannot be listed.
	 */
	public String getLocalIpAddress() {  
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress() ) {  
	                    return inetAddress.getHostAddress().toString();  
	                }  
	            }  
	        }  
	    } catch (SocketException ex){  
	        ;  
	    }  
	    return null;  
	} 
}
