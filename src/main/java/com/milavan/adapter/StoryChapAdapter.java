/*
 * Binds chapter entries to rows showing each chapter title.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.LsContent;
import com.milavan.entity.ViewHoder;

import java.util.List;

/**
 * 长篇目录：每行一个章节标题。
 */
public class StoryChapAdapter extends EntityAdapter<LsContent> {

	public StoryChapAdapter(Context context, List<LsContent> alist, int resource) {
		super(context, alist, resource);
	}

	@Override
	protected void bind(View row, LsContent chap) {
		// A holder on the row's tag caches the title view, so recycled rows skip findViewById.
		ViewHoder holder = (ViewHoder) row.getTag();
		if (holder == null) {
			holder = new ViewHoder();
			holder.item_ml_name = (TextView) row.findViewById(R.id.story_list_item_title);
			row.setTag(holder);
		}
		holder.item_ml_name.setText(chap.getTitle());
	}
}
