/*
 * Binds feedback entries to rows with the text, date, and a replied or waiting label.
 */
package com.milavan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavan.R;
import com.milavan.entity.LeaveWord;

import java.util.List;

/**
 * 反馈列表：内容、提交日期、是否已回复。
 */
public class LeaveWordAdapter extends EntityAdapter<LeaveWord> {

	public LeaveWordAdapter(Context context, List<LeaveWord> alist, int resource) {
		super(context, alist, resource);
	}

	@Override
	protected void bind(View row, LeaveWord lw) {
		((TextView) row.findViewById(R.id.leaveword_item_word)).setText(lw.getWord());
		((TextView) row.findViewById(R.id.leaveword_item_date)).setText(lw.getAdate());
		String reply = lw.getReply();
		// A reply counts only when it is non-null, non-empty and not the literal "null".
		boolean replied = reply != null && !"".equals(reply) && !"null".equals(reply);
		((TextView) row.findViewById(R.id.leaveword_item_reply)).setText(replied ? "已回复" : "等待回复");
	}
}
