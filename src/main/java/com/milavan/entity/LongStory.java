/*
 * Holds one book-length story record as a mutable bean: id, title, author, picture and memo
 * strings, a view count, two time values kept as Strings, and flower, egg and recommend counters.
 * Every getter and setter passes values through unchanged, with no validation.
 */
package com.milavan.entity;

public class LongStory {

	private int bid;
	private String bookName;
	private String author;
	private String bpic;
	private String bmemo;
	/**
	 * The setter accepts any int, so the bean itself never counts views; callers supply the value.
	 */
	private int viewcount;
	/**
	 * adate and lasttime are kept as raw Strings and are never parsed here, so their format is
	 * whatever the source provides.
	 */
	private String adate;
	private String lasttime;
	private int flower;
	private int egg;
	private int recommend;

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBpic() {
		return bpic;
	}

	public void setBpic(String bpic) {
		this.bpic = bpic;
	}

	public String getBmemo() {
		return bmemo;
	}

	public void setBmemo(String bmemo) {
		this.bmemo = bmemo;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public int getEgg() {
		return egg;
	}

	public void setEgg(int egg) {
		this.egg = egg;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

}
