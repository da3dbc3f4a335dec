package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.Mark;

import java.util.List;

/**
 * 书签列表：章节标题和加书签的时间。列表就是调用方的那个，删改后 notifyDataSetChanged 即可。
 */
public class StoryMarkAdapter extends BaseAdapter {

	private List<Mark> alist;
	private int resource;
	private LayoutInflater inflater;

	public StoryMarkAdapter(Context context, List<Mark> alist, int resource) {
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
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		Mark mark = alist.get(position);
		((TextView) convertView.findViewById(R.id.story_mark_item_title)).setText(mark.getTitle());
		((TextView) convertView.findViewById(R.id.story_mark_item_time)).setText(mark.getTime());
		return convertView;
	}
}
