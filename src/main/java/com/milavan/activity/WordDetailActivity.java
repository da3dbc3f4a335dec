/*
 * Shows one feedback entry, picked by the leaveId intent extra, with its text, date and reply.
 * onCreate binds the views and reads the ID. loadData then marks the entry read on a background
 * thread while reading its details on the main thread.
 */
package com.milavan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.LeaveWordBiz;
import com.milavan.entity.LeaveWord;

public class WordDetailActivity extends Activity{

	TextView txtword;
	TextView txtdate;
	TextView txtreply;
	LeaveWordBiz biz;
	int leaveId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.leaveword_detail);
		findview();
		init();
		loadData();
	}
	
	public void init()
	{
		if(biz==null)
		{
			biz=new LeaveWordBiz(this);
		}
		
		// A missing extra gives 0, which is passed to biz as it is.
		leaveId=getIntent().getIntExtra("leaveId", 0);
	}
	
	public void findview()
	{
		txtword=(TextView)findViewById(R.id.lw_detail_word);
		txtdate=(TextView)findViewById(R.id.lw_detail_time);
		txtreply=(TextView)findViewById(R.id.lw_detail_reply);
	}
	
	private void loadData()
	{
		new Thread(new Runnable(){
			public void run(){
				try{
					biz.setReaded(leaveId);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
		
		// Runs without waiting for setReaded, so the two biz calls may overlap; a null result
		// leaves the views as the layout defines them.
		LeaveWord lw=biz.getLwInfo(leaveId);
		if(lw!=null)
		{
			txtword.setText(lw.getWord());
			txtdate.setText(lw.getAdate());
			// A null or empty reply shows a waiting-for-reply placeholder instead.
			if(!"".equals(lw.getReply())&&lw.getReply()!=null)
				txtreply.setText(lw.getReply());
			else
				txtreply.setText("等待管理员回复...");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
