/*
 * Feedback dialog with its own layout. Submit rejects empty text, shows a loading dialog, and runs
 * a worker thread that checks the network and calls InterfaceMethods.toOpinion. The outcome is
 * posted to handler as what 1 (sent), 2 (no network) or -1 (exception). The handler is created in
 * onCreate, which runs before any click can happen; it closes the loading dialog and this dialog,
 * then shows a toast.
 */
package com.norronex.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.milavan.R;

/**
 * 自定义意见反馈
 * 
 */
@SuppressWarnings("static-access")
public class CustomFoodback extends Dialog{
    
	Context context ;
	TextView txtTtile ;
	EditText editmsg ;
	Button btnSend ;
	Button btnCannel ;
	Dialog dialog ;
	Handler handler ;
	
	public CustomFoodback(Context context) {
		super(context,R.style.Theme_Custom_dialog);
		this.context = context ;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_feedback);
		init();
		
		handler=new Handler(){
			public void handleMessage(Message msg) {
				// Both dialogs close on every outcome, including no network, so retrying means
				// opening the feedback dialog again.
				dialog.dismiss();
				dismiss();
				super.handleMessage(msg);
				switch(msg.what){
				case -1://服务器异常
					WidgetTools.showToastShort(context, "服务器异常，请联系客服");
					break;
				case 1://提交成功
					WidgetTools.showToastShort(context, "提交成功");
					break;
				case 2:
					WidgetTools.showToastShort(context, "网络异常，请检查网络连接");
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		txtTtile=(TextView)findViewById(R.id.title);
		editmsg=(EditText)findViewById(R.id.feekback_msg);
		btnSend=(Button)findViewById(R.id.positiveButton);
		btnCannel=(Button)findViewById(R.id.negativeButton);
		txtTtile.setText("意见反馈");
		btnSend.setText("提交");
		btnCannel.setText("取消");
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msgcontent=editmsg.getText().toString();
				// Empty text keeps the dialog open and only shows a toast.
				if(!"".equals(msgcontent)&&msgcontent!=null){
					send(msgcontent);
				}else{
					WidgetTools.showToastShort(context, "请输入反馈内容");
				}
			}
		});
		
		btnCannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * 提交
	 */
	private void send(final String msg){
		dialog=WidgetTools.createLoadingDialog(context, "正在提交反馈信息");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message message=handler.obtainMessage();
				InterfaceMethods im=new InterfaceMethods(context);
				try {
					// The network is checked on the worker thread, and offline is reported as what
					// 2 instead of being turned into an exception.
					if(Util.checkNetwork(context)){
						im.toOpinion(msg);
						message.what=1;				
					}else{
						message.what=2;
					}
					
				} catch (Exception e) {
					message.what=-1;
					e.printStackTrace();
				}finally{
					// Sending in finally means a message always arrives, so the loading dialog is
					// always dismissed.
					message.sendToTarget();
				}
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog directly and returns false instead of passing the key on.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
