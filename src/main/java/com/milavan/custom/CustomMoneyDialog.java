/*
 * Confirmation dialog that shows the price of an SMS payment and, when the user confirms, sends
 * the configured text message. The type string chooses between top-up wording and
 * monthly-subscription wording, and both are filled from the SMSWayVO. After a confirmed send, the
 * BackListener is told through refreshActivity("SMS_SEND_SUCC"), and the dialog closes.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comm.function.Util;
import com.milavan.R;
import com.milavan.biz.BackListener;
import com.milavan.entity.SMSWayVO;

/** 
 * 类: CustomMoneyDialog <br/> 
 *   
 */
public class CustomMoneyDialog extends Dialog{
	Context context;
	TextView txt_title;
	TextView txt_remark;
	Button btn_sure;
	Button btn_cancel;
	LinearLayout middleLay;
	BackListener backListener;
	SMSWayVO smsWayVo;
	ProgressBar progressBar;
	/**
	 * The value "cz_sms" selects the top-up text; any other value, including null, selects the
	 * monthly text.
	 */
	String type;
	
	public CustomMoneyDialog(Context context, int theme,String type,SMSWayVO smsWayVo,BackListener backListener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.smsWayVo = smsWayVo;
		this.backListener = backListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_moneyin_dialog);
		init();
	}

	private void init(){
		middleLay = (LinearLayout) findViewById(R.id.dilog_middle);
		txt_title = (TextView) findViewById(R.id.dialog_msg);
		txt_remark = (TextView) findViewById(R.id.dialog_remark);
		btn_sure = (Button) findViewById(R.id.custom_dialog_btn_left);
		btn_cancel = (Button) findViewById(R.id.custom_dialog_btn_right);
		btn_sure.setText("确定");
		btn_cancel.setText("取消");
		// When smsWayVo is null, the title and remark keep whatever text the layout defines.
		if(smsWayVo!=null){
			int wen = 0;
			if("cz_sms".equals(type)){
				// The amount in 文 is the RMB value, converted by Util.toInt, times 100. If that
				// conversion yields 2, the title reads 充值200文.
				wen = Util.toInt(smsWayVo.getRMB())*100;
				txt_title.setText("充值"+wen+"文");
				txt_remark.setText("    短信发送成功后您会收到"+wen+"文充值成功确认信息,"+smsWayVo.getRMB()+"元/条,不含通讯费。\n如有问题请致电客服："+smsWayVo.getKfPhone());
			}else{
				txt_title.setText("包月"+smsWayVo.getRMB()+"元");
				txt_remark.setText("    短信发送成功后您会收到确认信息,完成72小时后审批开通VIP权限。手机故事会"+smsWayVo.getRMB()+"元/月,不含通讯费。\n如有问题请致电客服："+smsWayVo.getKfPhone());
			}
			
		}
		
		btn_sure.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SmsManager smsManager = SmsManager.getDefault();
				// The sent and delivery PendingIntents are null, so no send or delivery result is
				// observed. The listener is told SMS_SEND_SUCC as soon as this call returns.
				smsManager.sendTextMessage(smsWayVo.getReceivePhone(), null, smsWayVo.getContent(), null, null);
				backListener.refreshActivity("SMS_SEND_SUCC");
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
