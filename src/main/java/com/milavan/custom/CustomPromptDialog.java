/*
 * Message dialog with up to three optional buttons: left, right and a top one. Each button appears
 * only if its setter was called before onCreate runs, which happens when the dialog is first
 * shown. Buttons never configured are set to GONE. Calling a setter after the first show has no
 * effect, because the flags, labels and listeners are applied only once in onCreate.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavan.R;

/** 
 * 类: CustomPromptDialog <br/> 
 *   
 */
public class CustomPromptDialog extends Dialog{
	private String msg;//消息提示文字
	private TextView txt_msg;//消息提示文字View
	private Button btnLeft;//左按钮
	private boolean isLeftShow = false;//左按钮是否显示
	private Button btnRight;//右按钮
	private boolean isRightShow = false;//右按钮是否显示
	private Button btnT;
	private boolean isTShow = false;//上面按钮是否显示	
	private View.OnClickListener leftOnclickListener;
	private String leftText;
	private View.OnClickListener rightOnclickListener;
	private String rightText;
	private View.OnClickListener tOnclickListener;
	private String TText;
	/**
	 * Defaults to 0 unless setTextViewGravity is called before onCreate, and it is passed to
	 * setGravity as is.
	 */
	int gravity;
	
	public CustomPromptDialog(Context context, String msg) {
		super(context, R.style.Theme_Custom_dialog);
		this.msg = msg;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_prompt_dialog);
		txt_msg = (TextView)findViewById(R.id.custom_dialog_msg);
		btnLeft = (Button)findViewById(R.id.custom_dialog_btn_left);
		btnRight = (Button)findViewById(R.id.custom_dialog_btn_right);
		btnT=(Button)findViewById(R.id.custom_dialog_btn_tr);
		txt_msg.setText(msg);
		txt_msg.setGravity(gravity);
		// Setting the listener directly means the button does not close the dialog itself. The
		// caller's listener must call dismiss if the dialog should close.
		if(isLeftShow){
			btnLeft.setText(leftText);
			btnLeft.setOnClickListener(leftOnclickListener);
		}else{
			btnLeft.setVisibility(View.GONE);
		}
		
		if(isRightShow){
			btnRight.setText(rightText);
			btnRight.setOnClickListener(rightOnclickListener);
		}else{
			btnRight.setVisibility(View.GONE);
		}

		if(isTShow){
			btnT.setText(TText);
			btnT.setOnClickListener(tOnclickListener);
		}else{
			btnT.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Records the label and listener and marks the left button to be shown. onCreate applies them
	 * later.
	 */
	public void setLeftOnclickListener(String text,View.OnClickListener leftOnclickListener){
		leftText = text;
		this.leftOnclickListener = leftOnclickListener;
		isLeftShow = true;

	}
	
	public void setRightOnclickListener(String text,android.view.View.OnClickListener rightOnclickListener){
		rightText = text;
		this.rightOnclickListener = rightOnclickListener;
		isRightShow = true;
	}

	public void setTOnclickListener(String text,android.view.View.OnClickListener tOnclickListener){
		TText = text;
		this.tOnclickListener = tOnclickListener;
		isTShow = true;
	}
	/**
	 * Takes effect only if called before the first show, because onCreate applies it once.
	 */
	public void setTextViewGravity(int gravity){
		this.gravity = gravity;
	}
}
