/*
 * Draws a list of images stacked vertically, top to bottom, each loaded from the file path given
 * in the images array.
 */
package com.milavan.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.comm.image.AsyncImageLoader;
import com.comm.image.ImageUtil;

/** 
 * 类: ComicContentView <br/> 
 *
 */
public class ComicContentView extends View {

	/**
	 * File paths handed to AsyncImageLoader.loadDrawableInSdCard; if null, onDraw draws nothing.
	 */
	String[] images;
	
	/** 
     * @param context
     * @param images
     */
    public ComicContentView(Context context,String[] images) {
        super(context);
        this.images = images;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if(images!=null){
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// 图片上下排开，每张画在前面各张之下
			int top = 0;
			// Each bitmap is shifted down by the total height drawn so far. For heights 300 and
			// 500, the second image starts at y=300 and a third at y=800. An image that fails to
			// load is skipped and leaves no gap.
			for(int i = 0;i<images.length;i++){
				Drawable dw = asyncImageLoader.loadDrawableInSdCard(images[i],null); 
				Matrix matrix = new Matrix();
				if(dw!=null){
					Bitmap bitmap = ImageUtil.getInstance().drawableToBitmap(dw);
					matrix.postTranslate(0, top);
					canvas.drawBitmap(bitmap, matrix, paint);
					top += bitmap.getHeight();
				}
			}
		}
	
	}

}
