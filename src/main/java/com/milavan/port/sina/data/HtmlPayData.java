/*
 * Carries the order fields for the payment page and turns them into two strings: the text to be
 * signed (every field but signMsg) and a JSON object of all fields. Both read the same name/value
 * table from fields(), so that table's order fixes the order of the signed text.
 */
package com.milavan.port.sina.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 新浪支付页面所需的订单数据
 */
public class HtmlPayData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bgUrl;
	public String inputCharset;
	public String version;
	public String language;
	public String signType;
	public String merchantAcctId;
	public String orderId;
	public String orderAmount;
	public String orderTime;
	public String productName;
	public String productNum;
	public String payType;
	public String pid;
	public String ip;
	public String signMsg;

	/**
	 * 待签名串：非空字段按固定顺序以 k=v 用 & 连接
	 */
	public String getSignContent() {
		String[][] fields = fields();
		StringBuilder sb = new StringBuilder();
		// Stops one short of the end because signMsg is kept last in fields(); moving it would
		// pull the signature into its own input.
		for (int i = 0; i < fields.length - 1; i++) {// 不含signMsg
			String value = fields[i][1];
			// Null and empty fields are skipped, e.g. bgUrl=a, version=null, language=zh gives
			// bgUrl=a&language=zh.
			if (value != null && !"".equals(value)) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(fields[i][0]).append("=").append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * 全部字段（含signMsg）的JSON串
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			String[][] fields = fields();
			for (int i = 0; i < fields.length; i++) {
				// Null becomes "", so every key is present in the JSON even when unset.
				json.put(fields[i][0], fields[i][1] == null ? "" : fields[i][1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private String[][] fields() {
		return new String[][] { { "bgUrl", bgUrl }, { "inputCharset", inputCharset }, { "version", version },
				{ "language", language }, { "signType", signType }, { "merchantAcctId", merchantAcctId },
				{ "orderId", orderId }, { "orderAmount", orderAmount }, { "orderTime", orderTime },
				{ "productName", productName }, { "productNum", productNum }, { "payType", payType },
				{ "pid", pid }, { "ip", ip }, { "signMsg", signMsg } };
	}
}
