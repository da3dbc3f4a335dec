/*
 * Stand-in for the China Mobile MM purchase SDK listener (mm.purchasesdk, outside code, not
 * available to this build). The callbacks IAPListener implements.
 */
package mm.purchasesdk;

import java.util.HashMap;

/**
 * 计费结果回调替身。
 */
public interface OnPurchaseListener {

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	/** status 102/104 为订购成功；map 含 "OrderId"、"Paycode"、"TradeID"、"LeftDay" */
	void onBillingFinish(int status, HashMap map);

	void onInitFinish(int status);

	void onQueryFinish(int status, HashMap map);

	void onUnsubscribeFinish(int status);
}
