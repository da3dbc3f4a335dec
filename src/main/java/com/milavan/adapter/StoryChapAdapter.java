package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.LsContent;
import com.milavan.entity.ViewHoder;

import java.util.List;

/**
 * 长篇目录：每行一个章节标题。
 */
public class StoryChapAdapter extends BaseAdapter {

	private List<LsContent> alist;
	private int resource;
	private LayoutInflater inflater;

	public StoryChapAdapter(Context context, List<LsContent> alist, int resource) {
		this.alist = alist;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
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
		ViewHoder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHoder();
			holder.item_ml_name = (TextView) convertView.findViewById(R.id.story_list_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
		}
		holder.item_ml_name.setText(alist.get(position).getTitle());
		return convertView;
	}
}
