/*
 * Static settings for the payment merchant: account id and product id are picked by the same index
 * from parallel arrays, and order times come from the device clock.
 */
package com.milavan.port.sina.pay;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新浪支付商户配置（测试商户）
 */
public class PartnerConfig {
	/** 商户号，按序号取 */
	private static final String[] ACCT_IDS = { "200100000000001", "200100000000002" };
	/** 产品ID，按序号取 */
	private static final String[] PIDS = { "10000001", "10000002" };
	/** MD5签名密钥 */
	public static String key = "TESTKEY0123456789";

	public static String getAcctId(int index) {
		// The index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return ACCT_IDS[index];
	}

	public static String getPid(int index) {
		return PIDS[index];
	}

	/**
	 * 商户订单时间 yyyyMMddHHmmss
	 */
	public static String createMerchantOrderTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 支付页面地址
	 */
	public static String htmlUrl(int mode) {
		return "http://wap.bookpay.example/sinapay/pay.html";
	}

	/**
	 * WebView加载的支付页面地址（带模式）
	 */
	public static String blockhtmlUrl(int mode) {
		// Appends the mode as a query parameter, e.g. mode 2 gives the page address followed by
		// ?mode=2.
		return htmlUrl(mode) + "?mode=" + mode;
	}
}
