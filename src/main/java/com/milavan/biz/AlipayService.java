/*
 * Submits a payment order to the server on a worker thread and, when the server accepts it, opens
 * AlipayPayActivity with the order details. submitOrder builds the order number, shows a loading
 * dialog and starts the thread. The thread always posts one message to mHandler, which closes the
 * dialog and then either starts the activity or shows a failure toast.
 */
package com.milavan.biz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.comm.file.SharedTools;
import com.comm.widget.WidgetTools;
import com.milavan.activity.AlipayPayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AlipayService {
	public static final int ORDER_SUCC=101;
	public static final int ORDER_FAIL=102;
	public static final int ORDER_ERROR=503;
	
	String type;
	String money,RMB,subject,body,days;
	String orderNO;
	Activity context;
	Dialog dialog;
	public AlipayService(Activity context,String money,String RMB,String subject,String body,String days,String type){
		this.context=context;
		this.money=money;
		this.RMB=RMB;
		this.subject=subject;
		this.body=body;
		this.days=days;
		this.type=type;
	}
	
	/**
	 * 添加订单
	 */
	public void submitOrder(){	
		final Pay pay=new Pay(context);
		orderNO=this.getOutTradeNo();
		// Dismisses any dialog left from an earlier submit before the field is replaced.
		this.closeProgress();
		dialog=WidgetTools.createLoadingDialog(context, "正在提交订单信息...");
		dialog.show();
		Runnable runnable=new Runnable(){
			public void run(){
				Message msg=new Message();
				try{
					int back=pay.addOrderInfo(SharedTools.getString(context, "user", "userID"), orderNO, RMB, money, days, subject, body, "360");
					// Only a return of 0 counts as success; any other value, or an exception, ends
					// as ORDER_FAIL.
					if(back==0){
						msg.what=ORDER_SUCC;
					}else{
						msg.what=ORDER_FAIL;
					}
				}catch(Exception e){
					msg.what=ORDER_FAIL;
					e.printStackTrace();
				}finally{
					// Sent from finally, so the handler runs and the dialog closes on every path.
					mHandler.sendMessage(msg);
				}
			}
		};
		new Thread(runnable).start();
	}
	/**
	 * Built along with the object, so it uses the Looper of the constructing thread, which must
	 * have one.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			closeProgress();
			switch(msg.what){
				case ORDER_SUCC:
					Intent intent=new Intent(context, AlipayPayActivity.class);
					intent.putExtra("orderNo", orderNO);
					intent.putExtra("subject", subject);
					intent.putExtra("RMB", RMB);
					intent.putExtra("type", type);
					context.startActivity(intent);
					break;
				case ORDER_FAIL:
					WidgetTools.showToastShort(context, "订单提交失败，请联系客服");
					break;
			}
			super.handleMessage(msg);
		}
	};
	private String getOutTradeNo(){
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
		Date date=new Date();
		String strKey=format.format(date);
		Random r=new Random();
		// A 14-char timestamp, then userID and a random number, padded with ten zeros and cut to
		// 25 chars. The timestamp plus the padding already gives 24 chars and the random part adds
		// at least one, so substring never runs short.
		return (strKey+SharedTools.getString(context, "user", "userID")+Math.abs(r.nextInt())+"0000000000").substring(0, 25);
	}
	
	private void closeProgress(){
		try{
			if (dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
