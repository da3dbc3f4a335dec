/*
 * Holds one chapter of a long story: conPath says where the text lives and content holds the text
 * once it has been read. Nothing here reads the file, so content stays null until a caller sets
 * it.
 */
package com.milavan.entity;

/**
 * 长篇故事的章节（表 book_content）。conPath 是正文文件路径（列 content），content 是读出的正文。
 */
public class LsContent {
	private int contentId;
	private int bid;
	private String title;
	private String conPath;
	private String content;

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

	public String getConPath() {
		return conPath;
	}

	public void setConPath(String conPath) {
		this.conPath = conPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
