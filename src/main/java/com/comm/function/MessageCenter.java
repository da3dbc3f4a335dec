package com.comm.function;

/**
 * 渠道信息：SOFT 是本包的发布渠道（Util.getSoftSign、版本检查、设备登记用）。
 */
public class MessageCenter {

	/** 渠道名，与 PayTypeActivity 里写死的渠道判断一致 */
	public static final String SOFT = "360";
}
