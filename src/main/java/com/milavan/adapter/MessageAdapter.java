package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.MessageObj;

import java.util.List;

/**
 * 通知列表：内容和日期。
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageObj> alist;
	private int resource;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<MessageObj> alist, int resource) {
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
		MessageObj msg = alist.get(position);
		((TextView) convertView.findViewById(R.id.message_item_content)).setText(msg.msgcontent);
		((TextView) convertView.findViewById(R.id.message_item_date)).setText(msg.adate);
		return convertView;
	}
}
