/*
 * Holds one comic record as a mutable bean: an int id, a date kept as a String, cover and picture
 * references, a name, and three int counters, each with a plain getter and setter that store
 * values as given.
 */
package com.milavan.entity;

public class Comic {

	private int dmID;
	private String adate;
	private String cover;
	private String dmName;
	private String pic;
	/**
	 * The three counters start at 0 until set, and the setters accept any int, so nothing here
	 * keeps them non-negative or in step with each other.
	 */
	private int recommend;
	private int flower;
	private int egg;

	public int getDmID() {
		return dmID;
	}

	public void setDmID(int dmID) {
		this.dmID = dmID;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDmName() {
		return dmName;
	}

	public void setDmName(String dmName) {
		this.dmName = dmName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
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

}
