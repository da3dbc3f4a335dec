/*
 * Shows a dialog for choosing the reading font size and saves the choice. makeSetDialog inflates
 * the layout and seeds the seek bar from the size stored under "newtextsize" in the "manager"
 * preferences, or from textsize. It previews each change live; the confirm button saves size and
 * calls SetSize.toSet so the caller can apply the new value.
 */
package com.comm.function;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comm.file.SharedTools;
import com.norronex.util.CustomDialog;
import com.milavan.R;

/**
 * 字体设置弹出框
 */
public class SetTextSize {
	
    private Activity activity;
    /**
     * Default size, used when the stored value is 0, which includes the case where nothing has
     * been stored yet.
     */
    public static int textsize = 20;
    private CustomDialog.Builder builder;
    private SetSize setSize;
    /**
     * Carries the current choice from the seek bar listener to the confirm button; it is written
     * to preferences only on confirm.
     */
    private int size;
    
    public SetTextSize (Activity activity, SetSize setSize) {
    	this.activity = activity;
    	this.setSize = setSize;
    	builder = new CustomDialog.Builder(activity);
    }
    
    /**
     * 创建字体弹出对话
     */
    public void makeSetDialog () {
    	builder.setTitle("字体设置");
        final View view=activity.getLayoutInflater().inflate(R.layout.setfontnew, null);
    	//实时textview，设置字体
    	final TextView textmsg = (TextView) view.findViewById(R.id.lab_fontsize);
    	textmsg.setTextSize(20);
    	//设置字体大小
    	final TextView fontsize =(TextView)view.findViewById(R.id.fontsize);
    	final SeekBar setBar  = (SeekBar)view.findViewById(R.id.setBar);
    	//获取系统缓存的字体大小
        size = SharedTools.getInt(activity, "manager", "newtextsize");
        if(size!=0){
        	// Size maps to progress as (size - 15) * 5, so a size of 20 sets the progress to 25.
        	setBar.setProgress((size-15)*5);
        	textmsg.setTextSize(size);
        	fontsize.setText(""+size);
        }else {
        	size = textsize;
        	setBar.setProgress((size-15)*5);
        	fontsize.setText(textsize+"");
        }
        final Button tsizeButton = (Button)view.findViewById(R.id.tsizeButton);
    	 //添加拖拽事件
        setBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Reverses that mapping with integer division: progress 0 to 4 gives 15 and 25 to
				// 29 gives 20, so every five steps add one size unit.
				size = (progress/5)+15;
				Util.log("text size : ", ""+size);
				fontsize.setText(""+size);
				textmsg.setTextSize(size);
			}
		});
        builder.setContentView(view);
        final CustomDialog tdialog = builder.create();
        tdialog.show();
        tsizeButton.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			tdialog.dismiss();
    			// Nothing is saved until this button is pressed.
    			SharedTools.save(activity, "manager", "newtextsize",size);
    			setSize.toSet();
    		}
    	});
    }
    
    
    /**
     * 完成字体设置，回调方法
     */
    public interface SetSize{
    	/**
    	 * Called after the new size has been saved, so implementations can read it back from
    	 * preferences.
    	 */
    	void toSet();
    }
}
