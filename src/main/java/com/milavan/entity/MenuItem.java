/*
 * Groups 22 public ImageView references, 18 with a txt prefix and 4 with an img prefix. It has no
 * behavior, and each field stays null until a caller assigns it.
 */
package com.milavan.entity;

import android.widget.ImageView;

public class MenuItem {
	public ImageView txtTingStory;
	public ImageView txtChinaStory;
	public ImageView txtComic;
	public ImageView txtDushi;
	public ImageView txtPerson;
	public ImageView txtWeibo;
	public ImageView txtDayTj;
	public ImageView txtChuans;
	public ImageView txtLongStory;
	public ImageView txtAp;
	public ImageView txtZine;
	public ImageView txtYetan;
	public ImageView txtDuanzi;
	public ImageView txtQinggan;
	public ImageView txtYoumo;
	public ImageView txtDiancang;

	public ImageView txtDyMaga;
	public ImageView txtDyMagaDT;

	/**
	 * Despite the naming split, every field here is an ImageView, the same type as the txt fields.
	 */
	public ImageView imgCache;
	public ImageView imgExit;
	public ImageView imgSet;
	public ImageView imgShoucang;
}
