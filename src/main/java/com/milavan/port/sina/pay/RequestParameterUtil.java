/*
 * Computes a request signature as an MD5 hex string over the content joined with the key.
 */
package com.milavan.port.sina.pay;

import java.security.MessageDigest;

/**
 * 新浪支付请求签名
 */
public class RequestParameterUtil {

	/**
	 * 签名：signType "1" 为 MD5(content + "&key=" + key)，大写十六进制；其它类型返回""
	 */
	public static String getSign(String content, String signType, String key) {
		if (!"1".equals(signType)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff and %02X gives two uppercase digits per byte, 32 characters
				// for the 16-byte digest.
				sb.append(String.format("%02X", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
