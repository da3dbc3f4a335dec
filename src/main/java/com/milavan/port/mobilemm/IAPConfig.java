/*
 * Holds string constants for the purchase SDK: an app id and key, three paycodes grouped as
 * monthly, and six grouped as one-time payment. Being static final String constants, they are
 * inlined into callers at compile time, so callers must be recompiled when a value changes.
 */
package com.milavan.port.mobilemm;

public class IAPConfig {

	/** 应用 key **/
	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";

	/** 包月 **/
	public static final String LEASE_PAYCODE5 = "YOUR_PAYCODE_01";

	public static final String LEASE_PAYCODE10 = "YOUR_PAYCODE_02";

	public static final String LEASE_PAYCODE28 = "YOUR_PAYCODE_03";

	/** 单点付费 **/

	public static final String ONCE_PAYCODE_1 = "YOUR_PAYCODE_04";

	public static final String ONCE_PAYCODE_2 = "YOUR_PAYCODE_05";

	public static final String ONCE_PAYCODE_3 = "YOUR_PAYCODE_06";

	public static final String ONCE_PAYCODE_5 = "YOUR_PAYCODE_07";

	public static final String ONCE_PAYCODE_8 = "YOUR_PAYCODE_08";

	public static final String ONCE_PAYCODE_10 = "YOUR_PAYCODE_09";
}
