/*
 * Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk, outside code and a carrier
 * billing service, not available to this build). It bills nothing: every order answers unpaid
 * unless a test called setPaidForTest(true). Callbacks run on the caller's thread (IAPListener
 * forwards them to its Handler).
 */
package mm.purchasesdk;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 移动MM计费替身。
 */
public class Purchase {

	/** 初始化成功 */
	public static final int INIT_OK = 100;
	/** 订购成功 */
	public static final int ORDER_OK = 102;
	/** 订购未完成（未付费） */
	public static final int ORDER_UNPAID = 401;

	private static final Purchase INSTANCE = new Purchase();
	private static final AtomicInteger SEQ = new AtomicInteger();

	/** 测试用：为 true 时订购按已付费回答 */
	private static volatile boolean paid;

	private String appId;
	private String appKey;

	private Purchase() {
	}

	/** 返回唯一实例 */
	public static Purchase getInstance() {
		return INSTANCE;
	}

	/** 测试用：设定之后的订购是否按已付费回答（默认 false） */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** 保存应用ID与密钥 */
	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** 初始化：在调用线程上回调 onInitFinish(INIT_OK) */
	public void init(Context context, OnPurchaseListener listener) {
		if (listener != null) {
			listener.onInitFinish(INIT_OK);
		}
	}

	/**
	 * 订购：在调用线程上回调 onBillingFinish。
	 * 已付费时为 ORDER_OK，map 含新的 "OrderId"、"Paycode"、"TradeID"、"LeftDay"；否则为 ORDER_UNPAID 与空 map。
	 */
	public void order(Context context, String paycode, int count, boolean flag, OnPurchaseListener listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		int status = ORDER_UNPAID;
		if (paid) {
			String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			int seq = SEQ.incrementAndGet();
			map.put("OrderId", "MM" + stamp + String.format(Locale.US, "%06d", seq));
			map.put("Paycode", paycode);
			map.put("TradeID", "T" + stamp + String.format(Locale.US, "%06d", seq));
			map.put("LeftDay", "0");
			status = ORDER_OK;
		}
		if (listener != null) {
			listener.onBillingFinish(status, map);
		}
	}

	/** 结果码的简短说明 */
	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "订购未完成";
		default:
			return "未知结果(" + code + ")";
		}
	}
}
