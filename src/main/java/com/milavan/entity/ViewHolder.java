/*
 * Holds a public name label and cover image, with no behavior.
 */
package com.milavan.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView name;
	public ImageView cover;
}
