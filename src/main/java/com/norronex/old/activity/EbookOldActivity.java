/*
 * Shows one month's back issues as a two-column list and returns the one the user taps to the
 * calling screen. onCreate picks a starting year and month, shows a loading dialog and calls
 * parseOldList. parseOldList fetches the issue list on a background thread, stores the parsed map
 * in resultmap and posts message 1 to handler on the main thread. The handler calls parseMenuMap
 * to fill the parallel oldmsg and buyFlags arrays, works out the row count and installs the
 * adapter built by makeAdapter. The month picker changes setYear and setMonth within a bounded
 * range and reloads through the same path.
 */
package com.norronex.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.norronex.menu.activity.EbookTodayActivity;
import com.norronex.more.activity.EbookMoreActivity;
import com.norronex.old.util.OldInterfaceMethod;
import com.norronex.old.util.OldJsonAnalysis;
import com.norronex.util.CustomDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class EbookOldActivity extends Activity{
	private LinearLayout oldbtn;
	
	private Handler handler;
	private ListView oldlist;
	/**
	 * Parsed reply, written by the fetch thread and read by the handler; null when the server
	 * returned an empty list.
	 */
	private Map<String,Object> resultmap;
	private BaseAdapter adapter;
	private User userutil;
	
	private Dialog dialog;
	
	/**
	 * Issue numbers for the chosen month, parallel to buyFlags: index i of both arrays describes
	 * the same issue.
	 */
	private String[] oldmsg;
	/**
	 * Purchase flags kept as strings; "1" marks a bought issue and shows the bought icon.
	 */
	private String[] buyFlags;
	/**
	 * Number of list rows at two issues per row, rounded up.
	 */
	private int count;
	private RelativeLayout oldRoot;
	private TextView old_msg;
	private Button todaybtn;
	private Button backbtn;
	private boolean lastRowFull=false;
	/**
	 * Recomputed inside getView for every row, so the field only holds the last row's check.
	 */
	private boolean isVip = false;//普通用户

	/**
	 * Latest selectable year, zero-based month and day, fixed once in onCreate and used as the
	 * picker's upper bound.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Earliest selectable year; picks before it snap to January of this year.
	 */
	private int firstYear;
	
	/**
	 * Chosen year and zero-based month; both are shown and sent to the server with the month as
	 * setMonth+1.
	 */
	private int setYear;
	private int setMonth;
	private TextView showtime;
	
	private OldInterfaceMethod oim;
	private ImageButton oldDown;

	/**
	 * Records which DatePicker view layout showDateDialog found, and selects which clamping rule
	 * onDateChanged applies.
	 */
	private boolean isTopVision = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication)getApplicationContext()).addActivity(this);
		setContentView(R.layout.activity_old);
		
		showtime=(TextView)findViewById(R.id.showtime);
		oldbtn=(LinearLayout)findViewById(R.id.old_btn);
		oldlist=(ListView)findViewById(R.id.oldlist);
		oldDown = (ImageButton) findViewById(R.id.old_down);
		oldRoot = (RelativeLayout) findViewById(R.id.old_root);
		old_msg = (TextView) findViewById(R.id.old_msg);
		todaybtn = (Button) findViewById(R.id.old_today);
		backbtn = (Button) findViewById(R.id.old_back);
		
		oim=new OldInterfaceMethod(this);
		userutil=new User(getApplicationContext());
		
		dialog=WidgetTools.createLoadingDialog(this, "正在加载信息...");
		// Created on the main thread, so its messages run there and may touch views; the fetch
		// thread only posts message 1 to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dialog.dismiss();
				if(msg.what==1){
					// parseMenuMap must run before the row count is computed, because count is
					// taken from the oldmsg it fills.
					parseMenuMap();
					if(resultmap!=null&&resultmap.size()!=0){
						// Each row holds two issues, so count is the row count. Example: 5 issues
						// give count 3, and lastRowFull false means the last row has only a left cell.
						if(oldmsg.length%2==0){
							count=oldmsg.length/2;
							lastRowFull=true;
						}else{
							count=oldmsg.length/2+1;
							lastRowFull=false;
						}
						if(resultmap!=null&&resultmap.size()!=0){
							makeAdapter();
							oldlist.setAdapter(adapter);
						}
					}else{
						// An empty or missing result clears the list instead of keeping the
						// previous month's rows.
						oldlist.setAdapter(null);
					}
				}
			}
		};
		
		Calendar c = Calendar.getInstance();   
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		firstYear = 2012;
		
		// On the first day of a month the starting month steps back one: on the first of March the
		// list opens on February, and on the first of January it opens on December of the previous
		// year.
		if(mDay == 1){
			if(mMonth == 0){
				mMonth = 11;
				mYear --;
				mDay = 5;
			}else{
				mMonth --;
			}
			// The step back never goes before January of firstYear.
			if(mYear < firstYear){
				mMonth = 0;
				mYear = firstYear;
				mDay = 1;
			}
		}
		setYear = mYear;
		setMonth = mMonth;
		showtime.setText(setYear+"年 "+(setMonth+1)+"月 ");
		dialog.show();
		// The month is sent one-based, so zero-based month 2 is sent as "3".
		parseOldList(setYear+"",(setMonth+1)+"");
		
		oldbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDateDialog();
			}});
		oldDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateDialog();
			}
		});
		todaybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the caller to show today's issue instead of an old one.
				setResult(EbookTodayActivity.RESULT_OLD_TODAY);
				finish();
			}
		});
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Reads the current oldmsg, buyFlags, count and lastRowFull, so it must be called after
	 * parseMenuMap and the count step in the handler.
	 */
	private void makeAdapter(){
		adapter=new BaseAdapter(){
			private View getoldview(){
				return getLayoutInflater().inflate(R.layout.list_ebook_old, null);
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is ignored, so icons
				// always start from the layout's own visibility.
				View v=getoldview();
				final LinearLayout leftll=(LinearLayout)v.findViewById(R.id.list_old_left);
				final LinearLayout rightll=(LinearLayout)v.findViewById(R.id.list_old_right);
				final TextView leftmsg=(TextView)v.findViewById(R.id.left_msg);
				final TextView rightmsg=(TextView)v.findViewById(R.id.right_msg);
				final ImageView leftimg = (ImageView) v.findViewById(R.id.left_img);
				final ImageView rightimg = (ImageView) v.findViewById(R.id.right_img);
				
				if(EbookMoreActivity.isNight){
					leftll.setBackgroundColor(getResources().getColor(R.color.black));
					rightll.setBackgroundColor(getResources().getColor(R.color.black));
					leftmsg.setTextColor(getResources().getColor(R.color.white));
					rightmsg.setTextColor(getResources().getColor(R.color.white));
				}else{
					leftll.setBackgroundColor(getResources().getColor(R.color.white));
					rightll.setBackgroundColor(getResources().getColor(R.color.white));
					leftmsg.setTextColor(getResources().getColor(R.color.black));
					rightmsg.setTextColor(getResources().getColor(R.color.black));
				}
				
				// 判断用户权限
				if ("LOGINON".equals(((SysApplication)getApplicationContext()).getLoginState())) {
					// This check runs for every row, so a login or VIP change is picked up the
					// next time rows are drawn.
					UserObj userobj = userutil.getUserInfo();
					if(userobj.isVIP()){
						isVip = true;
					}else{
						isVip = false;
					}
				}else{//未注册用户不显示VIP图标
					isVip = false;
				}
				
				// 根据不同的情况展示对应的界面
				if(position == (count - 1)){
					// Row position covers issues position*2 and position*2+1; only the last row
					// can lack the right issue.
					if(lastRowFull){
						// Each issue number needs at least six characters: the first four are
						// shown as the year, the next two as the month and the rest as the day.
						String time = oldmsg[position*2].substring(0, 4) +"年"+ oldmsg[position*2].substring(4, 6) +"月"+ oldmsg[position*2].substring(6) +"日";//2003年06月05日
						leftmsg.setText(time);
						time = oldmsg[position*2+1].substring(0, 4) +"年"+ oldmsg[position*2+1].substring(4, 6) +"月"+ oldmsg[position*2+1].substring(6) +"日";//2003年06月12日
						rightmsg.setText(time);
						if(isVip){
							leftimg.setImageResource(R.drawable.small_vip);
							leftimg.setVisibility(View.VISIBLE);
							rightimg.setImageResource(R.drawable.small_vip);
							rightimg.setVisibility(View.VISIBLE);
						}
						// Checked after the VIP icon, so a bought issue shows the bought icon in
						// place of the VIP one.
						if("1".equals(buyFlags[position * 2])){
							leftimg.setImageResource(R.drawable.small_bug);
							leftimg.setVisibility(View.VISIBLE);
						}
						if("1".equals(buyFlags[position * 2 + 1])){
							rightimg.setImageResource(R.drawable.small_bug);
							rightimg.setVisibility(View.VISIBLE);
						}
						// Tapping puts the formatted date text, not the raw issue number, under
						// menukqno in this activity's own start intent, returns it with
						// RESULT_OLD_KQNO and closes.
						leftll.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								leftll.setBackgroundColor(Color.GRAY);
								String show=leftmsg.getText().toString();
								Intent it=getIntent();
								it.putExtra("menukqno", show);
								setResult(EbookTodayActivity.RESULT_OLD_KQNO, it);
								finish();
							}});
						rightll.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								rightll.setBackgroundColor(Color.GRAY);
								String show=rightmsg.getText().toString();
								Intent it=getIntent();
								it.putExtra("menukqno", show);
								setResult(EbookTodayActivity.RESULT_OLD_KQNO, it);
								finish();
							}});
					}else{
						String time = oldmsg[position*2].substring(0, 4) +"年"+ oldmsg[position*2].substring(4, 6) +"月"+ oldmsg[position*2].substring(6) +"日";//2003年06月05日
						leftmsg.setText(time);
						if(isVip){
							leftimg.setImageResource(R.drawable.small_vip);
							leftimg.setVisibility(View.VISIBLE);
						}
						if("1".equals(buyFlags[position*2])){
							leftimg.setImageResource(R.drawable.small_bug);
							leftimg.setVisibility(View.VISIBLE);
						}
						leftll.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								leftll.setBackgroundColor(Color.GRAY);
								String show=leftmsg.getText().toString();
								Intent it=getIntent();
								it.putExtra("menukqno", show);
								setResult(EbookTodayActivity.RESULT_OLD_KQNO, it);
								finish();
							}});
					}
				}else{
					// Every row before the last has both cells.
					String time = oldmsg[position*2].substring(0, 4) +"年"+ oldmsg[position*2].substring(4, 6) +"月"+ oldmsg[position*2].substring(6) +"日";//2003年06月05日
					leftmsg.setText(time);
					time = oldmsg[position*2+1].substring(0, 4) +"年"+ oldmsg[position*2+1].substring(4, 6) +"月"+ oldmsg[position*2+1].substring(6) +"日";//2003年06月12日
					rightmsg.setText(time);
					if(isVip){
						leftimg.setImageResource(R.drawable.small_vip);
						leftimg.setVisibility(View.VISIBLE);
						rightimg.setImageResource(R.drawable.small_vip);
						rightimg.setVisibility(View.VISIBLE);
					}
					if("1".equals(buyFlags[position * 2])){
						leftimg.setImageResource(R.drawable.small_bug);
						leftimg.setVisibility(View.VISIBLE);
					}
					if("1".equals(buyFlags[position * 2 + 1])){
						rightimg.setImageResource(R.drawable.small_bug);
						rightimg.setVisibility(View.VISIBLE);
					}
					leftll.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							leftll.setBackgroundColor(Color.GRAY);
							String show=leftmsg.getText().toString();
							Intent it=getIntent();
							it.putExtra("menukqno", show);
							setResult(EbookTodayActivity.RESULT_OLD_KQNO, it);
							finish();
						}});
					rightll.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							rightll.setBackgroundColor(Color.GRAY);
							String show=rightmsg.getText().toString();
							Intent it=getIntent();
							it.putExtra("menukqno", show);
							setResult(EbookTodayActivity.RESULT_OLD_KQNO, it);
							finish();
						}});
				}
				return v;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				// Returns the row index; getView reads the row's issues straight from the arrays.
				return position;
			}
			@Override
			public int getCount() {
				return count;
			}};
	}

	@Override
	protected void onResume(){			
		// Reapplies the day or night colours each time the screen comes to the front, so a change
		// made on another screen shows here.
		MobileProbe.onResume(this);
		if(EbookMoreActivity.isNight){
			night();
		}else{
			day();
		}
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobileProbe.onPause(this);
	};

	private void night(){
		oldRoot.setBackgroundColor(getResources().getColor(R.color.black));
		old_msg.setTextColor(getResources().getColor(R.color.white));
	}
	private void day(){
		oldRoot.setBackgroundColor(getResources().getColor(R.color.white));
		old_msg.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Builds a year-and-month picker whose choice lives in setYear and setMonth; the set button
	 * reloads with that choice and the close button only dismisses the dialog.
	 */
	private void showDateDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("过往期刊年月");
		View contentView = getLayoutInflater().inflate(R.layout.old_date_dialog, null);
		Button olddateset = (Button) contentView.findViewById(R.id.olddate_set);
		Button olddateclose = (Button) contentView.findViewById(R.id.olddate_close);
		final DatePicker olddate = (DatePicker) contentView.findViewById(R.id.olddate);
		
		if(olddate != null){
			// Hides the day field by walking into the DatePicker's child views; if the first path
			// throws, a deeper path is tried and isTopVision records which one worked.
			try{
				isTopVision = false;
				((ViewGroup)olddate.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);//去掉日期
			}catch(Exception e){
				isTopVision = true;
				((ViewGroup)((ViewGroup)olddate.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);//去掉日期
			}
		}
		
		builder.setContentView(contentView);
		final CustomDialog dialog = builder.create();
		dialog.show();
		olddateset.setOnClickListener(new View.OnClickListener(){ 
	        public void onClick(View v){
	        	// 判断程序是否有网络
				if(Util.checkNetwork(EbookOldActivity.this)){
	        		// Cleared before the reload, and the list emptied with them, so that no redraw
	        		// reads the cleared issues while the new list is fetched.
	        		oldmsg = null;
	        		buyFlags = null;
	        		oldlist.setAdapter(null);
		        	showtime.setText(setYear+"年 "+(setMonth+1)+"月 ");
		        	// Here dialog is the picker dialog declared above, not the loading dialog
		        	// field; parseOldList returns at once because it only starts a thread, so the
		        	// picker closes while the fetch runs.
		        	dialog.show();
					parseOldList(setYear+"",(setMonth+1)+"");
		        	dialog.dismiss();
				}else{
					// Without a network the selection is kept and only a message is shown.
					CustomDialog.Builder builder = new CustomDialog.Builder(EbookOldActivity.this);
					builder.setTitle("信息提示").setMessage("网络异常，请检查网络后重新进入！").setNegativeButton("确定", null);
					builder.create().show();
				}
	        }
	    });
		olddateclose.setOnClickListener(new View.OnClickListener(){ 
	        public void onClick(View v){
	        	dialog.dismiss();
	        }
	    });
		// The picker opens on the current selection with day 1.
		olddate.init(setYear, setMonth, 1, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				System.out.println("year : " + year + " , monthOfYear : " + monthOfYear);
				// Each change is clamped between January of firstYear and mYear/mMonth: a year
				// before firstYear becomes firstYear with month 0, and month 7 of mYear when
				// mMonth is 5 becomes month 5.
				if(isTopVision){
					if(year < firstYear){
						setYear = firstYear;
						setMonth = 0;
						try{	
							olddate.updateDate(setYear, setMonth, dayOfMonth);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						// In this layout the picker is only reset when the choice passes the
						// limit; a valid choice is stored without calling updateDate.
						if((year == mYear && monthOfYear > mMonth) || year > mYear ){	// 年月超过当前日期时回到当前年月
							setYear = mYear;
							setMonth = mMonth;
							try{
								olddate.updateDate(setYear, setMonth, dayOfMonth);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							setYear = year;
							setMonth = monthOfYear;
						}
					}
				}else{
					if(year < firstYear){
						setYear = firstYear;
						setMonth = 0;
						olddate.updateDate(setYear, setMonth, dayOfMonth);
					}else{
						// This branch writes the result back to the picker in every case,
						// including a valid choice.
						if((year == mYear && monthOfYear >= mMonth) || year > mYear ){					// 年月超过当前日期时回到当前年月
							setYear = mYear;
							setMonth = mMonth;
							olddate.updateDate(setYear, setMonth, dayOfMonth);
						}else{
							setYear = year;
							setMonth = monthOfYear;
							olddate.updateDate(setYear, setMonth, dayOfMonth);
						}
					}
				}
			}
		});
	}

	/**
	 * Runs the network call off the main thread and hands the result over through the resultmap
	 * field and message 1; year and month are sent as passed.
	 */
	private void parseOldList(final String year,final String month){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String str=oim.gainOldList(year, month);
				
				Util.log("oldstr : ", str);
				
				// An empty JSON array and an empty reply both mean no issues for the month.
				if("[]".equals(str) || "".equals(str)){
					resultmap=null;
				}else{
					resultmap=OldJsonAnalysis.oldMenu(str);
				}
				// The message is sent for empty results too, so the handler always dismisses the
				// loading dialog.
				Message m=handler.obtainMessage();
				m.what=1;
				handler.sendMessage(m);
			}}).start();
	}
	private void parseMenuMap(){
		// Leaves oldmsg and buyFlags as they were when there is nothing to parse.
		if(resultmap==null||resultmap.size()==0){
			return;
		}else{
			// Issues are read as a list under the key oldstr, each entry carrying kqno and isbuy;
			// both arrays are sized to the list, so index m matches in both.
			ArrayList<Map<String, Object>> list=(ArrayList<Map<String, Object>>)resultmap.get("oldstr");
			int x=list.size();
			oldmsg=new String[x];
			buyFlags=new String[x];
			for(int m=0;m<list.size();m++){
				Map<String,Object> map=list.get(m);
				oldmsg[m]=map.get("kqno").toString();
				buyFlags[m]=map.get("isbuy").toString();
			}
			
			for (String k : buyFlags) {
				System.out.println("k : " + k);
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		// Analytics tracking starts here and stops in onStop, so each visible period of the screen
		// is counted between the two calls.
		super.onStart();
		//google统计开始
		EasyTracker.getInstance(this).activityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		//google统计结束
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
