/*
 * Plain data holder for one article, filled elsewhere and read by the reading screen and the
 * lists. Every field has a getter and setter except tjdate, which can only be set. No field has a
 * default beyond Java's zero or null, so callers must handle null strings.
 */
package com.milavan.entity;

/**
 * 文章（表 story_master，每日推荐另见 storyTJ）。
 * bmemo、content 是文件里读出的正文；表里 bmemo/feecontent 两列存的是 SD 卡文件路径。
 */
public class Article {
	/**
	 * Article id, used for loading, voting, collecting, comments and purchase checks.
	 */
	private int bid;
	private String title;	// 列 btitle
	private String smemo;	// 短简介
	private String bmemo;	// 导读正文
	private String content;	// 正文（列 feecontent）
	private String author;
	private String btype;	// 20 位 0/1，第 n 位为 1 即属第 n 类
	private String pic;	// 封面地址（列 bpic）
	private String adate;	// yyyy-MM-dd HH:mm:ss
	private int magaId;	// 期刊号（列 magaID）
	private int magafront;	// 1 = 期刊首页文章
	private String color;	// 标题颜色 "r,g,b"
	private int viewcount;
	/**
	 * Vote counts shown on the 顶/踩 buttons; ReadActivity raises them locally by one per vote.
	 */
	private int good;
	private int bad;
	private int fee;	// 价格（文），0 免费
	/**
	 * Link handed to the share screen.
	 */
	private String shareurl;
	private String tjdate;	// 推荐日期 yyyy-MM-dd（storyTJ.tjdate）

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

	public String getSmemo() {
		return smemo;
	}

	public void setSmemo(String smemo) {
		this.smemo = smemo;
	}

	public String getBmemo() {
		return bmemo;
	}

	public void setBmemo(String bmemo) {
		this.bmemo = bmemo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBtype() {
		return btype;
	}

	public void setBtype(String btype) {
		this.btype = btype;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public int getMagaId() {
		return magaId;
	}

	public void setMagaId(int magaId) {
		this.magaId = magaId;
	}

	public int getMagafront() {
		return magafront;
	}

	public void setMagafront(int magafront) {
		this.magafront = magafront;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public int getBad() {
		return bad;
	}

	public void setBad(int bad) {
		this.bad = bad;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	/**
	 * No getter reads this value back in this class.
	 */
	public void setTjdate(String tjdate) {
		this.tjdate = tjdate;
	}
}
