/*
 * Serializable holder of eleven String fields describing one article entry, filled either all at
 * once through the full constructor or one at a time through the setters. Each getter returns its
 * field as stored; no method parses, checks or changes a value, and any field may be null.
 */
package com.norronex.article.entity;

import java.io.Serializable;

public class Item implements Serializable {
	/**
	 * Keeping this value fixed lets previously serialized instances deserialize; changing it makes
	 * them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8554466442912681871L;
	/**
	 * Every field is stored exactly as given, with no parsing, trimming or null check.
	 */
	private String readurl;
	private String cshareurl;
	private String backcode;
	private String good;
	private String bad;
	private String btitle;
	private String author;
	private String content;
	private String picurl;
	private String picurlsl;
	private String adate;
	
	/**
	 * Leaves all eleven fields null until the setters fill them.
	 */
	public Item() {
		super();
	}
	
	/**
	 * All eleven parameters are Strings, so the compiler cannot catch arguments passed in the
	 * wrong order; callers must follow this exact sequence.
	 */
	public Item(String readurl, String cshareurl, String backcode, String good,
			String bad, String btitle, String author, String content,
			String picurl, String picurlsl, String adate) {
		super();
		this.readurl = readurl;
		this.cshareurl = cshareurl;
		this.backcode = backcode;
		this.good = good;
		this.bad = bad;
		this.btitle = btitle;
		this.author = author;
		this.content = content;
		this.picurl = picurl;
		this.picurlsl = picurlsl;
		this.adate = adate;
	}
	
	public String getReadurl() {
		return readurl;
	}
	
	public void setReadurl(String readurl) {
		this.readurl = readurl;
	}
	
	public String getCshareurl() {
		return cshareurl;
	}
	
	public void setCshareurl(String cshareurl) {
		this.cshareurl = cshareurl;
	}
	
	public String getBackcode() {
		return backcode;
	}
	
	public void setBackcode(String backcode) {
		this.backcode = backcode;
	}
	
	public String getGood() {
		return good;
	}
	
	public void setGood(String good) {
		this.good = good;
	}
	
	public String getBad() {
		return bad;
	}
	
	public void setBad(String bad) {
		this.bad = bad;
	}
	
	public String getBtitle() {
		return btitle;
	}
	
	public void setBtitle(String btitle) {
		this.btitle = btitle;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPicurl() {
		return picurl;
	}
	
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public String getPicurlsl() {
		return picurlsl;
	}
	
	public void setPicurlsl(String picurlsl) {
		this.picurlsl = picurlsl;
	}
	
	public String getAdate() {
		return adate;
	}
	
	public void setAdate(String adate) {
		this.adate = adate;
	}
}
