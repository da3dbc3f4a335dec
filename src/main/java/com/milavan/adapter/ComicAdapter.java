package com.milavan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ComicAdapter extends BaseAdapter {

	private List<Comic> alist;
	private int resource;
	private int screenHeight;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;

	public ComicAdapter(Context context, List<Comic> alist, int resource, int screenWidth, int screenHeight) {
		this.alist = alist;
		this.resource = resource;
		this.screenHeight = screenHeight;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return alist == null ? 0 : alist.size();
	}

	@Override
	public Object getItem(int position) {
		return alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comic_item_name);
			holder.cover = (ImageView) convertView.findViewById(R.id.comic_item_cover);
			if (screenHeight > 0) {
				holder.cover.getLayoutParams().height = screenHeight / 5;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comic comic = alist.get(position);
		holder.name.setText(comic.getDmName());
		// 封面按地址记在 ImageView 上，行被复用后迟到的旧图不再设上
		final ImageView cover = holder.cover;
		final String url = comic.getCover();
		cover.setTag(url);
		Drawable cached = imageLoader.loadDrawableInSdCard(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				if (url.equals(cover.getTag())) {
					cover.setImageDrawable(imageDrawable);
				}
			}
		});
		cover.setImageDrawable(cached);
		return convertView;
	}
}
