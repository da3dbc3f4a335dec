/*
 * Feedback and toast helpers tied to one Activity. showfeekback opens a dialog; on send it shows
 * the loading dialog kdialog and calls sendOpinion, which posts the text through
 * InterfaceMethods.toOpinion on a worker thread. The result comes back to handler as "1" or "-1".
 * Because the handler dismisses kdialog on every message, kdialog must be created before
 * sendOpinion runs, as showfeekback does.
 */
package com.norronex.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.milavan.R;

/**
 * 常用的实现方法
 * 
 */
public class CommomMethod {
    
	private Activity context ;
	private Dialog kdialog ;
	private InterfaceMethods im ;
	private Handler handler ;
	private Toast toast ;
	
	public CommomMethod(Activity context ){
		this.context = context ;
		im = new InterfaceMethods(context);
		// Handler() binds to the looper of the constructing thread, so the object must be built on
		// the UI thread for the dialog and toast calls here to be allowed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				kdialog.dismiss();
				// Only what 1 is handled; its obj is "1" after a successful request and "-1" after
				// any exception.
				if(msg.what ==1){
					String str = msg.obj.toString();
					if("1".equals(str)){
						Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
					}else if("-1".equals(str)){
						Toast.makeText(context, "服务器忙，发送失败，请稍候再尝试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	
	/**
	 * 显示意见反馈窗口
	 */
	public void showfeekback(){
		  CustomDialog.Builder feedback = new CustomDialog.Builder(context);  //得到自定义样式的Dialog对象
          LayoutInflater inflater= context.getLayoutInflater();
          View view= inflater.inflate(R.layout.more_feekback, null);   //实例 View
          feedback.setTitle("意见反馈");
          feedback.setContentView(view);
          final CustomDialog dialog = feedback.create();
          dialog.show();
          final EditText feekbackmsg = (EditText) view.findViewById(R.id.feekback_msg) ;
          Button feekbackSend = (Button) view.findViewById(R.id.feekback_send) ;
          Button feekbackclose = (Button) view.findViewById(R.id.feekback_close) ;
          feekbackclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
          feekbackSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg = feekbackmsg.getText().toString();
				// Empty text only shows a toast and keeps the dialog open; otherwise the dialog
				// closes before the network check, so offline only shows a notice.
				if(msg != null && (!"".equals(msg))){
					dialog.dismiss();
					if(Util.checkNetwork(context)){
						kdialog = WidgetTools.createLoadingDialog(context, "正在发送反馈信息...");
						kdialog.show();
						sendOpinion(msg);
						feekbackmsg.setText("");
					}else{
						  CustomDialog.Builder customMsg = new CustomDialog.Builder(context);
				          customMsg.setTitle("信息提示")
				          		.setMessage("网络连接失败，请检查网络正确连接后再次发送！")
				          		.setNegativeButton("确定", null)
				                .create().show();
					}
				}else{
					Toast.makeText(context, "空内容不可发送！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 获取意见反馈字符串，并发送
	 * @param content ： 意见反馈内容
	 */
	public void sendOpinion(final String content){
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try{
					im.toOpinion(content);
					msg.obj = "1" ;
				} catch (Exception e) {
					msg.obj = "-1" ;
					e.printStackTrace();
				}
				// what is set after either branch, so the handler always receives 1 and always
				// dismisses kdialog.
				msg.what=1;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * showToast
	 * @param msg
	 */
	public void showTextToast(String msg){
		// One Toast is reused, so quick calls replace its text instead of queueing several toasts.
		if(toast == null){
			toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
