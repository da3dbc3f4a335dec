/*
 * Turns purchase results into UI actions on PayMMActivity, running on the looper of the thread
 * that builds it. IAPListener posts SDK outcomes here. On success codes, it reads the pending
 * processType from shared storage and calls the activity's recharge or VIP processing with the
 * order id. Other codes show a toast, and codes 30000 and 30003 also set paystatus to 100.
 */
package com.milavan.port.mobilemm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.comm.file.SharedTools;
import com.comm.widget.WidgetTools;
import com.milavan.activity.PayMMActivity;

public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	PayMMActivity context;

	public IAPHandler(PayMMActivity context) {
		this.context = context;

	}

	@Override
	public void handleMessage(Message msg) {

		// The dialog is closed for every message, including codes no case handles, such as 0 and
		// INIT_FINISH.
		this.context.closeDialog();
		switch (msg.what) {
		// Codes 102 and 104 are sent by IAPListener on a successful billing, with obj holding the order id.
		case 102:
		case 104:
			Log.i("PayMMActivity", String.valueOf(msg.obj));
			// orderNo stays "" when obj is null, which happens when the billing map had no
			// OrderId.
			String orderNo = "";
			if (null != msg.obj) {
				orderNo = msg.obj.toString();
			}
			// processType must have been saved under "temp" before billing starts; any value other
			// than the two checked below leaves the order unprocessed.
			String processType = SharedTools.getString(context, "temp",
					"processType");
			if ("充值".equals(processType)) {
				context.processCz(orderNo);
			} else if ("VIP".equals(processType)) {
				context.processVIP(orderNo);
			}
			break;
		case BILL_FINISH:
			// obj holds the reason text built by IAPListener for a failed billing status.
			WidgetTools.showToastShort(context, String.valueOf(msg.obj));
			break;
		case 30000:
			WidgetTools.showToastShort(context, "开通VIP成功");
			context.paystatus = 100;
			break;
		case 30002:
			WidgetTools.showToastShort(context, "开通VIP失败");
			break;
		case 30003:
			WidgetTools.showToastShort(context, "充值成功");
			context.paystatus = 100;

			break;
		case 30004:
			WidgetTools.showToastShort(context, "充值失败");
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
