package com.milavan.custom;

import android.content.Context;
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
			for(int i = 0;i<images.length;i++){
				Drawable dw = asyncImageLoader.loadDrawableInSdCard(images[i],null); 
				Matrix matrix = new Matrix();
				if(dw!=null){
					canvas.drawBitmap(ImageUtil.getInstance().drawableToBitmap(dw), matrix, paint);
				}
			}
		}
	
	}

}
