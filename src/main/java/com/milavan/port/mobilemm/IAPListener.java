/*
 * Receives the purchase SDK's callbacks and forwards each outcome to an IAPHandler as a Message,
 * so handling runs on the handler's thread. Billing statuses 102 and 104 are passed through as the
 * message code with the order id. Any other billing status becomes BILL_FINISH with a reason text.
 * Init and query results go out as INIT_FINISH and QUERY_FINISH with text. The download, apply and
 * unsubscribe callbacks do nothing.
 */
package com.milavan.port.mobilemm;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private IAPHandler handler;

	public IAPListener(IAPHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int status, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + status);
		String result = "订购结果：订购成功";
		// what stays 0 unless a branch below sets it.
		Message msg = handler.obtainMessage();
		if (status == 102 || status == 104) {
			// 成功代码
			if (arg1 != null) {
				// Each map value is cast to String, so a non-String value under these keys would
				// throw ClassCastException.
				String leftday = (String) arg1.get("LeftDay");

				if (leftday != null && leftday.trim().length() != 0) {
					result += "," + "剩余时间:" + leftday;
				}

				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += "," + "OrderID:" + orderID;
				}

				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += "," + "Paycode:" + paycode;
				}
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += ",tradeID:" + tradeID;
				}

				// what and obj are set only when arg1 is non-null. A success with a null map sends
				// what 0, which IAPHandler handles by closing its dialog and nothing else.
				msg.what = status;
				// obj carries the raw order id, which may be null or blank, because only the
				// result text checks it.
				msg.obj = orderID;
			}

		} else {
			// Any status other than 102 or 104 lands here, and its text comes from
			// Purchase.getReason.
			result = "订购结果:" + Purchase.getReason(status);
			msg.what = IAPHandler.BILL_FINISH;
			msg.obj = result;
		}
		msg.sendToTarget();

	}

	@Override
	public void onInitFinish(int status) {
		Log.d(TAG, "Init finish, status code = " + status);
		String result = "初始化结果：" + Purchase.getReason(status);
		// Init results always go out as INIT_FINISH, whatever the status, and IAPHandler has no
		// case for that code.
		Message msg = handler.obtainMessage(IAPHandler.INIT_FINISH);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onQueryFinish(int status, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + status);
		String result;
		Message msg = handler.obtainMessage();
		msg.what = IAPHandler.QUERY_FINISH;
		result = "查询成功,该商品已购买";
		// Only status 101 counts as a found purchase; any other status sends the bare text "查询结果".
		if (status != 101) {
			result = "查询结果";
		} else {
			// On status 101, arg1 is read without a null check, so that status expects a map from
			// the SDK.
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += "," + "剩余时间 :" + leftday;
			}

			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += "," + "OrderID :" + orderID;
			}

			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += "," + "Paycode:" + paycode;
			}
		}
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onUnsubscribeFinish(int arg0) {

	}
}
