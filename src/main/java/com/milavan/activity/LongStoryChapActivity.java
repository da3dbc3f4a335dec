/*
 * Shows the chapter list of one long story, identified by the "bid" intent extra, together with
 * its view, flower and egg counts. init loads the story info and findview displays the counts.
 * loadData then fetches the chapters on a worker thread and sends a result code to the UI-thread
 * handler, which builds the list or shows a toast. The options menu can open the story list or
 * reload the chapters through updStoryChapList. The two vote labels send votes on worker threads
 * and use a map in SysApplication to block repeat votes on the same bid.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.adapter.StoryChapAdapter;
import com.milavan.biz.StoryBiz;
import com.milavan.entity.LongStory;
import com.milavan.entity.LsContent;

import java.util.List;

public class LongStoryChapActivity extends Activity{
	ProgressBar progressBar;
	TextView txtLabFlower;
	TextView txtLagEgg;
	TextView txtEgg;
	TextView txtFlower;
	TextView txtViewcount;
	ListView listview;
	Handler handler;
	StoryBiz storyBiz;
	List<LsContent> alist;
	LongStory longStory;
	/**
	 * Story id. It stays 0 when the intent has no extras, and then no story info is loaded.
	 */
	int bid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication application = (SysApplication) this
				.getApplicationContext();
		application.addActivity(this);
		setContentView(R.layout.story_chap);
		init();
		findview();
		// init runs before findview because findview and loadStoryData read longStory.
		regListener();
		// Message codes: 1 list loaded, 2 empty list, 3 list updated, 4 vote accepted, 5 already
		// voted, -1 failure, -2 vote failed.
		handler=new Handler(){
			public void handleMessage(Message msg){
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					loadListView();
					break;
				case 2:
					  WidgetTools.showToastShort(getApplicationContext(), "暂未获取到故事目录 ");
					break;
				case 3:
					  WidgetTools.showToastShort(getApplicationContext(), "更新成功");
					loadListView();
					break;
				case 4:
					  WidgetTools.showToastShort(getApplicationContext(), "感谢您的支持!");
					loadStoryData();
					break;
				case 5:
					  WidgetTools.showToastShort(getApplicationContext(), "该篇文章，您已经投过票了");
					loadStoryData();
					break;
				case -1:
					  WidgetTools.showToastShort(getApplicationContext(), "加载目录失败 ");
					break;
				case -2:
					  WidgetTools.showToastShort(getApplicationContext(), getString(R.string.msg_error_server));
					break;
				default:
					break;
				}
			}
		};
		// loadData comes after the handler is built because its worker posts to it.
		loadData();
	}
	private void init(){
		storyBiz=StoryBiz.getInstance(this);
		//receive data from previous activity
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			bid=bundle.getInt("bid");
		}
		// Story info is fetched synchronously here. Any exception leaves longStory null, so the
		// count fields keep their layout text.
		if(bid > 0){
			try {
				longStory=storyBiz.getStoryInfo(bid);
			} catch (Exception e) {		
				e.printStackTrace();
			}
		}
	}
	private void findview() {
		progressBar =(ProgressBar)findViewById(R.id.story_chap_progressBar);
		listview=(ListView)findViewById(R.id.listview_story_chap);
		
		txtViewcount=(TextView)findViewById(R.id.story_viewcount);		
		txtLabFlower=(TextView)findViewById(R.id.story_lab_flower);
		txtFlower=(TextView)findViewById(R.id.story_flower);
		txtLagEgg=(TextView)findViewById(R.id.story_lab_egg);
		txtEgg=(TextView)findViewById(R.id.story_egg);
		// The labels are underlined only when story info loaded, but regListener attaches their
		// click listeners either way.
		if(longStory!=null){
			txtLabFlower.setText(Html.fromHtml("<u>推荐：</u>"));
			txtLagEgg.setText(Html.fromHtml("<u>拍砖：</u>"));
		}
		loadStoryData();
	}
	
	private void regListener(){
		txtLabFlower.setOnClickListener(new FlowerOnclickListener());
		txtLagEgg.setOnClickListener(new EggOnclickListener());
	}
	
	/**
	 * Reads the counts from longStory. A successful vote replaces longStory with setVote's result,
	 * so the call after code 4 shows the updated counts.
	 */
	private void loadStoryData(){
		if(longStory!=null){
			
			txtViewcount.setText(longStory.getViewcount()+"");
			txtFlower.setText(" "+longStory.getFlower()+"人次");
			txtEgg.setText(" "+longStory.getEgg()+"人次");
		}
	}
	
	private void loadData() {
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);

		// The Message is created along with the runnable, and each runnable runs once, so each
		// load sends exactly one message.
		Runnable runnable=new Runnable(){
			Message msg=new Message();
			@Override
			public void run() {
				try{
					   alist=storyBiz.getStoryChapList(bid);
					   // A nonempty list gives code 1 and the handler builds the list; an empty
					   // one gives code 2 and a toast.
					   if(alist.size()>0){
						   msg.what=1;
					   }else{						   
						   msg.what=2;
					   }
				}catch(Exception e){
					msg.what=-1;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}			
		};
		new Thread(runnable).start();
	}
	
	
	/**
	 * A new adapter is built on each call, so a chapter refresh (code 3) replaces the whole list.
	 */
	private void loadListView() {
		StoryChapAdapter adapter=new StoryChapAdapter(this,alist,R.layout.story_list_item);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a chapter passes its content id and bid. bookname is added only when
				// story info was loaded.
				LsContent lscontent=(LsContent)parent.getItemAtPosition(position);			
				Intent intent=new Intent(LongStoryChapActivity.this,LongStoryReadAcitivty.class);
				intent.putExtra("contentId", lscontent.getContentId());
				intent.putExtra("bid", lscontent.getBid());
				if(longStory!=null){
					intent.putExtra("bookname", longStory.getBookName());
				}
				startActivity(intent);
			}			
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 1, "返回列表");
		menu.add(Menu.NONE, 2, 2, "更新目录");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 starts LongStoryActivity without finishing this activity.
		if (item.getItemId() == 1) {
			Intent intent = new Intent(LongStoryChapActivity.this,
					LongStoryActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == 2) {
			// Item 2 reloads the chapters through updStoryChapList. Success uses code 3 instead of
			// 1 so the handler also shows a success toast, while empty and failing results reuse
			// codes 2 and -1.
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			Runnable runnable=new Runnable(){
				Message msg=new Message();			
				@Override
				public void run() {
					try{						
						   alist=storyBiz.updStoryChapList(bid);
						   if(alist.size()>0){
							   msg.what=3;
						   }else{
							   msg.what=2;
						   }
					}catch(Exception e){
						msg.what=-1;
						e.printStackTrace();
					}finally{
						handler.sendMessage(msg);
					}
				}			
			};
			new Thread(runnable).start();
		}
		// true is returned for every item, including items other than 1 and 2.
		return true;
	}

	/**
	 * Sends a flower vote as vote type "1". EggOnclickListener does the same with type "2".
	 */
	private final class FlowerOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Runnable runnable=new Runnable(){
				@Override
				public void run() {
					Message msg=new Message();
					try{
						String userID=SharedTools.getString(LongStoryChapActivity.this, "user", "userID");
						 // An empty or null saved user id falls back to "000000", so all votes
						 // made without a saved id are recorded under that one id.
						 if("".equals(userID)||userID==null){
							 userID="000000";
						 }
						 
						// The map holds one user id per bid, shared by both vote types. For
						// example, after "000000" votes flower on bid 7, an egg vote on bid 7 by
						// the same id gets code 5. A vote by a different id overwrites the entry.
						if(userID.equals(((SysApplication)getApplicationContext()).getLongMap().get(bid))){
							msg.what=5;
						}else{
							 // longStory becomes setVote's result, which the handler displays on
							 // code 4. The map is written only after setVote returns, so a failed
							 // vote (code -2) can be retried.
							 longStory=storyBiz.setVote(bid,"1");
							   msg.what=4;
							   //将已经投票的放入全局变量中	
							   ((SysApplication)getApplicationContext()).getLongMap().put(bid,userID);							
						}
					}catch(Exception e){
						msg.what=-2;
						e.printStackTrace();
					}finally{
						handler.sendMessage(msg);
					}
				}			
			};
			new Thread(runnable).start();			
		}		
	}
	
	private final class EggOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Runnable runnable=new Runnable(){
				@Override
				public void run() {
					Message msg=new Message();
					try{
						
						String userID=SharedTools.getString(LongStoryChapActivity.this, "user", "userID");
						if("".equals(userID)||userID==null){
							userID="000000";
						}
						  // Same one-entry-per-bid check as the flower vote, so an earlier flower
						  // vote by this id also blocks this one.
						  if(userID.equals(((SysApplication)getApplicationContext()).getLongMap().get(bid))){
								msg.what=5;
							}else{
								 longStory=storyBiz.setVote(bid,"2");
								   msg.what=4;
								   //将已经投票的放入全局变量中	
								((SysApplication)getApplicationContext()).getLongMap().put(bid,userID);
							}
					
					}catch(Exception e){
						// Vote failures use -2, which the handler shows as the server error
						// message; chapter loads use -1 instead.
						msg.what=-2;
						e.printStackTrace();
					}finally{
						handler.sendMessage(msg);
					}
				}			
			};
			new Thread(runnable).start();			
		}		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the CNZZ MobileProbe analytics SDK.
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
		// Starts and stops the Google Analytics EasyTracker session along with the activity's
		// visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}		
}
