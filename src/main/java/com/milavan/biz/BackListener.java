/*
 * Single callback through which implementers receive a string to refresh themselves.
 */
package com.milavan.biz;

public interface BackListener {
	public void refreshActivity(String params);
}
