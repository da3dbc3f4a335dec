/*
 * Binds comics to grid cells with name and cover, caching each cell's views in a ViewHolder on the
 * row and fetching covers through AsyncImageLoader.
 */
package com.milavan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comm.image.AsyncImageLoader;
import com.milavan.R;
import com.milavan.entity.Comic;
import com.milavan.entity.ViewHolder;

import java.util.List;

/**
 * 漫画网格（每页 6 部，2 列 3 行）：封面和漫画名。
 * 列宽由 GridView 按屏宽定；封面高度取屏高的 1/5，三行放得下。
 */
public class ComicAdapter extends EntityAdapter<Comic> {

	/**
	 * Used only for the cover height; a value of 0 or less leaves the layout's height unchanged.
	 */
	private int screenHeight;
	private AsyncImageLoader imageLoader;

	public ComicAdapter(Context context, List<Comic> alist, int resource, int screenWidth, int screenHeight) {
		super(context, alist, resource);
		this.screenHeight = screenHeight;
		this.imageLoader = new AsyncImageLoader();
	}

	@Override
	protected void bind(View row, Comic comic) {
		ViewHolder holder = (ViewHolder) row.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.comic_item_name);
			holder.cover = (ImageView) row.findViewById(R.id.comic_item_cover);
			// The height is set once, when the holder is created, because recycled rows keep it.
			// For example, a screen height of 800 gives 160.
			if (screenHeight > 0) {
				holder.cover.getLayoutParams().height = screenHeight / 5;
			}
			row.setTag(holder);
		}
		holder.name.setText(comic.getDmName());
		// 封面按地址记在 ImageView 上，行被复用后迟到的旧图不再设上
		final ImageView cover = holder.cover;
		final String url = comic.getCover();
		cover.setTag(url);
		// The drawable returned now, possibly null, is shown at once; the callback later replaces
		// it only if the cover's tag still holds this URL.
		Drawable cached = imageLoader.loadDrawableInSdCard(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (url.equals(cover.getTag())) {
					cover.setImageDrawable(imageDrawable);
				}
			}
		});
		// Setting a null drawable clears the cover left over from the row's previous comic.
		cover.setImageDrawable(cached);
	}
}
