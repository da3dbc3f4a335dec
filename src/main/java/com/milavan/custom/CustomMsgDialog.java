/*
 * Notice dialog with the fixed title 系统公告, the message passed to the constructor, and one button
 * that only closes it.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavan.R;

public class CustomMsgDialog extends Dialog{

	/**
	 * Read only in onCreate, so it must be set before the dialog is first shown.
	 */
	private String msg;//消息提示文字
	private TextView txt_msg;//消息提示文字View
	private TextView txt_title;//标题文字View
	private Button btnLeft;//左按钮

	
	public CustomMsgDialog(Context context, String msg) {
		super(context, R.style.Theme_Custom_dialog);
		this.msg = msg;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_notice_dialog);
		txt_msg = (TextView)findViewById(R.id.custom_dialog_msg);
		txt_title = (TextView)findViewById(R.id.custom_dialog_title);
		txt_title.setText("系统公告");
		btnLeft = (Button)findViewById(R.id.custom_dialog_btn_left);
		txt_msg.setText(msg);
		// Only the left button of the layout is looked up, and its label stays as the layout
		// defines it.
		btnLeft.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
	}

}
