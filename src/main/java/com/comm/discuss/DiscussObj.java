/*
 * Plain holder for one comment row, filled by setters and read back by the list display. cid and
 * userID have setters only, so nothing here reads them back.
 */
package com.comm.discuss;

/**
 * 一条评论（key=GETCOMMENTLIST / COMMENTLISTMORE 的一项）。
 */
public class DiscussObj {
	/**
	 * id identifies the comment itself and is separate from cid.
	 */
	private int id;
	private int cid;	// 文章号
	private String userID;
	private String nickName;
	private String discontent;	// 评论内容
	private String adate;
	private int support;	// 顶的次数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDiscontent() {
		return discontent;
	}

	public void setDiscontent(String discontent) {
		this.discontent = discontent;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}
}
