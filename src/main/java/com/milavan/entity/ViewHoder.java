/*
 * Holds two public view references, a label and an image, with no behavior.
 */
package com.milavan.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHoder {
	public TextView item_ml_name; 		//目录名称
	public ImageView imgview;
	
}
