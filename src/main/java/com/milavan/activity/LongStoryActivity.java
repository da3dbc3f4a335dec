/*
 * Shows long stories as swipeable pages and loads them in batches on a worker thread. loadDate
 * asks StoryBiz for up to five list pages, inflates one item view per story and posts the batch to
 * the UI-thread handler. The handler appends the batch to viewList and refreshes the pager.
 * viewList is shared by reference with the pager's adapter, so each batch extends the same
 * sequence of pages. Selecting the last page starts the next batch, and tapping a story opens
 * LongStoryChapActivity with that story's bid.
 */
package com.milavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.image.AsyncImageLoader;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.StoryBiz;
import com.milavan.entity.LongStory;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class LongStoryActivity extends Activity{
	ViewPager viewPager;
	ProgressBar progressBar;
	RelativeLayout rel;
	TextView txtpageshow;
	TextView txtTitle;
	StoryBiz storyBiz;
	AsyncImageLoader imageloader;
	List<LongStory> alist;
	List<View> viewList;
	SlideMenuAdapter adapter;
	/**
	 * Upper bound on the getStoryList calls made by one loadDate run.
	 */
	public final static int  loadPageCount =5;
	/**
	 * Equals viewList.size() after each batch and serves as the denominator of the page indicator.
	 */
	int pageTotal;//总页数
	int pageIndex;//当前页索引
	/**
	 * Next list page to request from StoryBiz. It advances once per nonempty result, so each batch
	 * continues where the previous one stopped.
	 */
	int pageNum;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        SysApplication application = (SysApplication) this.getApplicationContext();
        application.addActivity(this);		
		setContentView(R.layout.story);
		init();
		findview();
		reglistener();

		// Runs on the UI thread. Every worker run of loadDate ends in exactly one message here, so
		// the progress bar is hidden after every outcome. Codes are 1 for a batch ready, -1 for an
		// unexpected failure, -2 for a socket error and 404 for no network. Each error code
		// replaces the whole rel layout with an error view.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					viewList.addAll((List<View>) msg.obj);
					viewpagerUI();
					// pageTotal is refreshed after the append so the indicator counts the new
					// pages. For example, with 5 pages shown, 3 added and the user on index 4, it
					// reads "5/8".
					pageTotal=viewList.size();//总页数
					txtpageshow.setText((pageIndex+1)+"/"+pageTotal);
					break;
				case -1:
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(LongStoryActivity.this, getString(R.string.msg_error_system)));
					break;
				case -2:
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(LongStoryActivity.this, getString(R.string.msg_error_server)));
					break;
				case 404:
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(LongStoryActivity.this, getString(R.string.msg_error_network)));
					break;
				default:
					break;
				}
			}
		};
		// The handler must already exist because the worker thread posts to it, and findview must
		// already have set progressBar.
		loadDate();
	}

	private void findview() {
		txtTitle=(TextView)findViewById(R.id.txt_title);
		txtpageshow=(TextView)findViewById(R.id.txt_pageshow);
		viewPager=(ViewPager) findViewById(R.id.story_viewpager);
		txtTitle.setText("长篇故事");
		progressBar =(ProgressBar)findViewById(R.id.story_progressBar);
		rel =(RelativeLayout)findViewById(R.id.rel_story);
	}

	private void reglistener() {
		
	}

	private void init() {
		storyBiz=StoryBiz.getInstance(this);
		viewList=new ArrayList<View>();
		imageloader = new AsyncImageLoader();
		// Numbering of the story list pages starts at 1.
		pageNum = 1;
	}
	private void loadDate(){
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		// The new story views reach viewList, which the pager's adapter holds, on the UI thread.
		final List<View> batch = new ArrayList<View>();
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();
				try{
					if (Util.checkNetwork(LongStoryActivity.this)) {//检查网络
						// Each pass fetches list page pageNum, and an empty result ends the batch
						// early. Example: page 1 returns 3 stories and page 2 returns none, so the
						// batch holds 3 views, pageNum moves to 2 and the next batch starts again
						// at page 2.
						for (int k = 0; k < loadPageCount; k++) {//每次加载5页数据
							alist = storyBiz.getStoryList(pageNum,1);
							if (alist.size() > 0) {
								for(int i=0;i<alist.size();i++){
									// story is final so that the click listener below opens the
									// chapter list of this exact story.
									final LongStory story = alist.get(i);	
									View view=getLayoutInflater().inflate(R.layout.story_item, null);
									ImageView imgcover=(ImageView)view.findViewById(R.id.story_cover);
									TextView txttitle=(TextView)view.findViewById(R.id.story_title);
									TextView txtauthor=(TextView)view.findViewById(R.id.story_author);
									TextView txtmemo=(TextView)view.findViewById(R.id.story_memo);
									TextView txtvote=(TextView)view.findViewById(R.id.story_vote);
									txttitle.setText(story.getBookName());
									txtauthor.setText(story.getAuthor());
									txtmemo.setText(story.getBmemo());								
									String info="<font color='red'>推荐："+ story.getFlower()
											+"人次</font>|<font color='green'>拍砖："+story.getEgg()
											+"人次</font>|<font color='#104E8B'>阅读次数："+story.getViewcount()+"</font>";
									txtvote.setText(Html.fromHtml(info));
									imageloader.loadImageSdCard(story.getBpic(),imgcover);
									LinearLayout relative = (LinearLayout) view.findViewById(R.id.story_rel);
									relative.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent=new Intent(LongStoryActivity.this,LongStoryChapActivity.class);
											intent.putExtra("bid", story.getBid());
											startActivity(intent);									
										}
									});
									batch.add(view);
								}
								pageNum ++;
							} else {
								break;
							}
							
						}
						// Code 1 is sent even when no stories came back; the handler then
						// refreshes a pager whose content has not changed.
						msg.what = 1;//加载成功
						msg.obj = batch;
					} else {
						msg.what = 404;// 请检查网络连接配置
					}
			   } catch (SocketException e) {
					msg.what = -2;// 服务器错误
					e.printStackTrace();
			   } catch (Exception e) {
					msg.what = -1;// 系统异常
					e.printStackTrace();
			   }finally{
					// Sending from finally guarantees the handler runs and hides the progress bar
					// on every path.
					handler.sendMessage(msg);
			  }	
			}
		}).start(); 	
	}
	
	
	/**
	 * The adapter is set once and notified after each batch, so the pager picks up the views
	 * appended by that batch and stays on the current page.
	 */
	public void viewpagerUI(){
		if (adapter == null) {
			adapter = new SlideMenuAdapter(getApplicationContext(), viewList);
			viewPager.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// A new listener replaces the previous one on each batch. All of them read the same
		// activity fields, so behaviour does not change.
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
		}
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Holds the activity's viewList by reference, so getCount grows as batches are appended. Each
	 * page's key object is the View itself.
	 */
	private final class SlideMenuAdapter extends PagerAdapter {
		private List<View> views;

		public SlideMenuAdapter(Context context, List<View> views) {
			this.views = views;
		}

		/**
		 * The view is removed from the pager but kept in the list, so it can be added again when
		 * the user swipes back to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the stored view to the pager and returns it as the page key, which isViewFromObject
		 * then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved; pages come only from the network loads.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 滑动监听
	 */
	private final class SlideMenuChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// pageIndex is kept so the handler can redraw the indicator after a batch. For
			// example, position 4 shows "5/" followed by pageTotal.
			pageIndex = position;
			txtpageshow.setText((pageIndex+1)+"/"+pageTotal);
			viewPager.setCurrentItem(pageIndex);
			// Reaching the last page starts the next batch of loads, unless a batch is still loading
			// (its progress bar showing).
			if(pageIndex==(viewList.size()-1) && progressBar.getVisibility()!=View.VISIBLE){
				loadDate();
			}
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
