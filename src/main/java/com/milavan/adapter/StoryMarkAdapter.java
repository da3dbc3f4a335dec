/*
 * Binds bookmarks to rows showing the chapter title and the time stored with the mark.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.Mark;

import java.util.List;

/**
 * 书签列表：章节标题和加书签的时间。列表就是调用方的那个，删改后 notifyDataSetChanged 即可。
 */
public class StoryMarkAdapter extends EntityAdapter<Mark> {

	public StoryMarkAdapter(Context context, List<Mark> alist, int resource) {
		super(context, alist, resource);
	}

	@Override
	protected void bind(View row, Mark mark) {
		((TextView) row.findViewById(R.id.story_mark_item_title)).setText(mark.getTitle());
		((TextView) row.findViewById(R.id.story_mark_item_time)).setText(mark.getTime());
	}
}
