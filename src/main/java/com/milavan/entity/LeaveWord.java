/*
 * Plain data holder for one feedback entry: getters and setters only, with no defaults beyond
 * Java's own (0 and null) and no checks on what is set.
 */
package com.milavan.entity;

/**
 * 意见反馈（表 leaveword / dotype=lw_list）。
 */
public class LeaveWord {
	private int leaveId;
	private String userid;	// 列 userID，JSON 键 userid
	private String word;	// 反馈内容
	private String adate;
	private String reply;	// 回复，"" 为未回复
	/**
	 * Kept as an int rather than a boolean, so values other than 0 and 1 are stored as given.
	 */
	private int isread;	// 0 未读，1 已读

	public int getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
}
