/*
 * Builds the fallback bitmap from the error02 drawable, using the held Activity to reach both the
 * display size and the resources, and shrinks it to a square when the screen is short.
 */
package com.norronex.article.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.comm.image.ImageUtil;
import com.milavan.R;

public class EbookItemService {
	private Activity context;
	private DisplayMetrics dm;
	public EbookItemService(Activity context) 
	{
		super();
		this.context = context;
	}
	// 返回默认图片
		// 屏幕高度减去300后小于157时，按该高度缩放图片
		public Bitmap setErrorImage()
		{
			Bitmap bitmap;
			// The metrics are re-read on every call, so a changed display size is picked up.
			dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// For a 400-pixel-tall display, height is 100, which is under 157, so the image is
			// resized to 100x100; at 800 pixels, height is 500 and the drawable is returned
			// unscaled.
			int height = dm.heightPixels - 300;
			if (height < 157) {
				Bitmap temp = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.error02);
				bitmap = ImageUtil.getInstance().resizeImage(temp, height,
						height);
			} else {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.error02);
			}
			return bitmap;
		}
}
