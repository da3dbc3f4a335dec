/*
 * Binds each collected article to a row with its title and a category name taken from its btype
 * flag string.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.util.List;

/**
 * 收藏列表：每行文章标题和栏目名。getItemId(i) 就是 i。
 */
public class CollectionAdapter extends EntityAdapter<Article> {

	public CollectionAdapter(Context context, List<Article> alist, int resource) {
		super(context, alist, resource);
	}

	@Override
	protected void bind(View row, Article art) {
		TextView txtTitle = (TextView) row.findViewById(R.id.collection_item_title);
		TextView txtCate = (TextView) row.findViewById(R.id.collection_item_cate);
		txtTitle.setText(art.getTitle());
		// 栏目 = btype 里第一个 "1" 的位置（从 1 数）
		String cate = "";
		if (art.getBtype() != null) {
			// With no "1" in btype, indexOf returns -1, so typeName receives 0. For example,
			// "001…" gives index 2 and category 3.
			cate = MutualBiz.getInstance(context).typeName(art.getBtype().indexOf("1") + 1);
		}
		txtCate.setText(cate);
	}
}
