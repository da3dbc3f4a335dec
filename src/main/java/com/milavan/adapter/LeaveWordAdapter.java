package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.LeaveWord;

import java.util.List;

/**
 * 反馈列表：内容、提交日期、是否已回复。
 */
public class LeaveWordAdapter extends BaseAdapter {

	private List<LeaveWord> alist;
	private int resource;
	private LayoutInflater inflater;

	public LeaveWordAdapter(Context context, List<LeaveWord> alist, int resource) {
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
		LeaveWord lw = alist.get(position);
		((TextView) convertView.findViewById(R.id.leaveword_item_word)).setText(lw.getWord());
		((TextView) convertView.findViewById(R.id.leaveword_item_date)).setText(lw.getAdate());
		String reply = lw.getReply();
		boolean replied = reply != null && !"".equals(reply) && !"null".equals(reply);
		((TextView) convertView.findViewById(R.id.leaveword_item_reply)).setText(replied ? "已回复" : "等待回复");
		return convertView;
	}
}
