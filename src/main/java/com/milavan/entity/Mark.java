/*
 * Plain bean for one bookmark, tying a chapter (contentId) in a book (bid) to display text and a
 * saved time; getters and setters only, with no validation.
 */
package com.milavan.entity;

/**
 * 长篇故事的书签（表 book_mark）。
 */
public class Mark {
	private int id;
	private int contentId;
	private int bid;
	private String title;	// 章节名
	private String bookname;
	/**
	 * Stored as plain text, so nothing here checks that it matches the format noted beside it.
	 */
	private String time;	// yyyy-MM-dd HH:mm:ss

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
