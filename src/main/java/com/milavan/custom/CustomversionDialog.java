/*
 * Dialog that shows an UpdateInfo's version, release date and change notes, with optional left and
 * right buttons. It is sized from MainActivity's static screen dimensions: full width and 70% of
 * the height. Buttons appear only if their setters were called before onCreate runs on first show.
 * Otherwise they are GONE.
 */
package com.milavan.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.comm.function.UpdateInfo;
import com.milavan.R;
import com.milavan.activity.MainActivity;

/** 
 * 类: CustomversionDialog <br/> 
 *  
 */ 
public class CustomversionDialog extends Dialog{
	private TextView version_sign_v;//版本号 V
	private TextView version_date_v;//发布日期 V
	private TextView version_remark_v;//版本更新内容 TV
	private Button btnLeft;//左按钮
	/**
	 * Read only in onCreate, so setLeftOnclickListener must come before the first show.
	 */
	private boolean isLeftShow = false;//左按钮是否显示
	private Button btnRight;//右按钮
	private boolean isRightShow = false;//右按钮是否显示
	private View.OnClickListener leftOnclickListener;
	private String leftText;
	private View.OnClickListener rightOnclickListener;
	private String rightText;
	private UpdateInfo updateInfo;

	
	public CustomversionDialog(Context context,UpdateInfo updateInfo) {
		super(context, R.style.Theme_Custom_dialog);
		this.updateInfo = updateInfo;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_version_dialog);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = MainActivity.screenWidth;
		// Multiplying before dividing keeps integer precision. A height of 800 gives 800*70/100 =
		// 560.
		params.height = MainActivity.screenHeight*70/100;
		this.getWindow().setAttributes(params);
		
		version_sign_v = (TextView)findViewById(R.id.version_sign_v);
		version_date_v = (TextView)findViewById(R.id.version_date_v);
		version_remark_v = (TextView)findViewById(R.id.version_remark_v);
		btnLeft = (Button)findViewById(R.id.btn_version_left);
		btnRight = (Button)findViewById(R.id.btn_version_right);
		// When updateInfo is null, the three fields keep the text the layout defines.
		if(updateInfo!=null){
			version_sign_v.setText(updateInfo.getVersion());
			version_date_v.setText(updateInfo.getAdate());
			version_remark_v.setText(updateInfo.getRemark());
		}
		if(isLeftShow){
			btnLeft.setText(leftText);
			// The listener replaces any default click behavior, so the caller's listener must
			// dismiss the dialog if it should close.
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
	
	}
	
	public void setLeftOnclickListener(String text,View.OnClickListener leftOnclickListener){
		leftText = text;
		this.leftOnclickListener = leftOnclickListener;
		isLeftShow = true;

	}
	
	/**
	 * Stores the label and listener and marks the right button visible. They are applied only in
	 * onCreate, so a call after the first show has no effect.
	 */
	public void setRightOnclickListener(String text,android.view.View.OnClickListener rightOnclickListener){
		rightText = text;
		this.rightOnclickListener = rightOnclickListener;
		isRightShow = true;
	}
}
