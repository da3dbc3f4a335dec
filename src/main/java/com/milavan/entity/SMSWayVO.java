/*
 * Plain bean describing one way to pay by text message; every field, the amount included, is a
 * String, so callers must parse RMB themselves.
 */
package com.milavan.entity;

/**
 * 短信支付通道（dotype=smsway 的一项）。
 */
public class SMSWayVO {
	private String RMB;	// 金额（元，整数字符串）
	private String receivePhone;	// 短信发往的号码
	private String content;	// 短信内容
	private String kfPhone;	// 客服电话
	/**
	 * The marker for "none" is the four-letter text, not a Java null, so callers compare with
	 * equals.
	 */
	private String remark;	// 说明，"null" 为无

	public String getRMB() {
		return RMB;
	}

	public void setRMB(String RMB) {
		this.RMB = RMB;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getKfPhone() {
		return kfPhone;
	}

	public void setKfPhone(String kfPhone) {
		this.kfPhone = kfPhone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
