/*
 * Base adapter that holds the entity list and row layout. It inflates a row only when no recycled
 * view is offered, then passes each row and its entity to the subclass's bind.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的公共部分：按实体列表绑定行布局，getItem 返回实体，getItemId 为位置。
 */
public abstract class EntityAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	protected List<T> alist;
	private int resource;
	private LayoutInflater inflater;

	public EntityAdapter(Context context, List<T> alist, int resource) {
		this.context = context;
		this.alist = alist;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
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
			// The row is inflated against the parent without attaching it, so the parent's layout
			// params apply while the list adds the row itself.
			convertView = inflater.inflate(resource, parent, false);
		}
		bind(convertView, alist.get(position));
		return convertView;
	}

	/** 把一个实体显示到行视图上 */
	protected abstract void bind(View row, T item);
}
