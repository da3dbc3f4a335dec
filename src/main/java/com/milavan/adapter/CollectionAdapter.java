package com.milavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.util.List;

/**
 * 收藏列表：每行文章标题和栏目名。getItemId(i) 就是 i。
 */
public class CollectionAdapter extends BaseAdapter {

	private Context context;
	private List<Article> alist;
	private int resource;
	private LayoutInflater inflater;

	public CollectionAdapter(Context context, List<Article> alist, int resource) {
		this.context = context;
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
		Article art = alist.get(position);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.collection_item_title);
		TextView txtCate = (TextView) convertView.findViewById(R.id.collection_item_cate);
		txtTitle.setText(art.getTitle());
		// 栏目 = btype 里第一个 "1" 的位置（从 1 数）
		String cate = "";
		if (art.getBtype() != null) {
			cate = MutualBiz.getInstance(context).typeName(art.getBtype().indexOf("1") + 1);
		}
		txtCate.setText(cate);
		return convertView;
	}
}
