/*
 * Binds each notification's content and date fields into a two-text row; no view caching is done.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.MessageObj;

import java.util.List;

/**
 * 通知列表：内容和日期。
 */
public class MessageAdapter extends EntityAdapter<MessageObj> {

	public MessageAdapter(Context context, List<MessageObj> alist, int resource) {
		super(context, alist, resource);
	}

	@Override
	protected void bind(View row, MessageObj msg) {
		((TextView) row.findViewById(R.id.message_item_content)).setText(msg.msgcontent);
		((TextView) row.findViewById(R.id.message_item_date)).setText(msg.adate);
	}
}
