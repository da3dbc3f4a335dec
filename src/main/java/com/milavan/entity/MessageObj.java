/*
 * Serializable message record with public fields; isRead is a String, not a boolean.
 */
package com.milavan.entity;

import java.io.Serializable;

public class MessageObj implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String ldate;
	public String msgcontent;
	public String isRead;
	public String adate;

}
