/*
 * Shows daily recommended articles as swipeable pages, each filling up to six slots, and loads
 * them in background batches. viewpagerlay runs a worker thread: data() asks biz for six
 * consecutive page numbers, each non-empty result is inflated into one page view, and the outcome
 * goes to the handler as a Message code. The handler runs on the UI thread: it appends the pages
 * to layviews, which the single SlideMenuAdapter reads directly, and updates the page counter or
 * swaps in an error view. Selecting the last page, or pressing next while on it, starts another
 * batch that continues from pageNum. The menu key toggles a bottom tool bar with previous, next
 * and back.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.MutualBiz;
import com.milavan.entity.Article;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class DayTjActivity extends Activity {
	/**
	 * Number of consecutive page numbers requested from biz in each load; also the page count
	 * shown before the first load succeeds.
	 */
	public static final int PAGEDATACOUNT = 6;
	/**
	 * Denominator of the page counter: six until a load succeeds, then layviews.size().
	 */
	int totalNum;
	ViewPager viewPager;
	List<Article> artList;
	TextView txtpageshow;
	MutualBiz biz;
	/**
	 * Zero-based index of the page on screen, kept in step by the page listener and the tool bar
	 * buttons.
	 */
	int pageIndex;
	RelativeLayout rel;
	private TextView bar_pre;
	private TextView bar_next;
	private TextView bar_back;
	private TextView bar_update;
	View barview;
	PopupWindow pop;
	int screenHeight;
	/**
	 * Next page number to request: it starts at 1 and advances by six per batch even when a page
	 * comes back empty, so a later batch never asks for the same numbers again.
	 */
	int pageNum = 1;
	List<View> layviews;
	Handler handler = null;
	Dialog dialog = null;
	/**
	 * Holds the r, g and b parts of the article currently being laid out and is overwritten for
	 * each article.
	 */
	String[] colors=new String[3];
	View rootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.art_view);
		init();
		// Created before viewpagerlay starts the worker, so the worker's message always has a
		// target; every code first dismisses the loading dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 1: //成功
					// Pages are appended, never replaced. For example, a first batch of 6 pages
					// and a second of 4 give totalNum 10.
					layviews.addAll((List<View>) msg.obj);
					viewpagerUI();
					totalNum = layviews.size();
					txtpageshow
							.setText((pageIndex + 1) + "/" + totalNum);
					break;
				case -1: //系统异常
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(
							DayTjActivity.this, getString(R.string.msg_error_system)));
					break;
				case -2: //网络异常
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(
							DayTjActivity.this, getString(R.string.msg_error_server)));
					break;
				case -3: //没有了
					// Only a toast is shown here, so pages already loaded stay visible.
					WidgetTools.showToastShort(getApplicationContext(), "木有了");
					break;
				case HttpURLConnection.HTTP_NOT_FOUND: //没网络
					rel.removeAllViews();
					rel.addView(WidgetTools.createErrorView(
							DayTjActivity.this, getString(R.string.msg_error_network)));
					break;
				}
			}
		};
		viewpagerlay();
		initpop();
	}

	public void init() {
		// totalNum is 0 on a new instance, so the counter starts as x/6.
		if (this.totalNum == 0) {
			this.totalNum = PAGEDATACOUNT;
		}
		biz = MutualBiz.getInstance(this);
		layviews = new ArrayList<View>();
		artList = new ArrayList<Article>();
		viewPager = (ViewPager) this.findViewById(R.id.artviewpager);
		txtpageshow = (TextView) findViewById(R.id.pageshow);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		rel = (RelativeLayout) this.findViewById(R.id.rel_art_view);
		TextView title=(TextView)this.findViewById(R.id.art_top_title);
		title.setText("每日推荐");
	}
	/**
	 * 获取数据
	 */
	public List<List<Article>> data() throws Exception {
		// Queries pageNum through pageNum+5 and keeps only the non-empty results. For example,
		// with pageNum 1, pages 1 to 6 are queried and pageNum ends at 7.
		List<Article> alist = new ArrayList<Article>();
		List<List<Article>> list = new ArrayList<List<Article>>();
		for (int i = 0; i < PAGEDATACOUNT; i++) {
			alist = biz.queryDayTJArt(pageNum);
			if (alist.size() > 0) {
				list.add(alist);
			}
			pageNum++;
		}
		return list;
	}

	/**
	 * Slot ids inside one page layout: article j of a group goes into layids[j], where slot 0 is
	 * the top block and slot 5 the bottom one.
	 */
	int[] layids = { R.id.art_top, R.id.art_middle1, R.id.art_middle2,
			R.id.art_middle3, R.id.art_middle4, R.id.art_buttom };

	public void viewpagerlay() {
		// A new dialog is created for each load, and the handler dismisses it when the result
		// arrives.
		dialog = WidgetTools.createLoadingDialog(DayTjActivity.this, "");
		dialog.show();
		// The new pages reach layviews, which the pager's adapter holds, on the UI thread.
		final List<View> pages = new ArrayList<View>();
		new Thread() { 
			@Override
			public void run() { 
				View view;
				TextView titleview;
				Message msg=new Message();
				try
				{ 
					// Lack of network is reported with the 404 code, which the handler shows as a
					// network error view.
					if(!Util.checkNetwork(DayTjActivity.this)){
						msg.what=HttpURLConnection.HTTP_NOT_FOUND;
					}else{
						List<List<Article>> laylist = data();
						List<Article> al;
						// An empty batch sends -3, which only shows a toast.
						if (laylist.size() > 0) {
							for (int i = 0; i < laylist.size(); i++) {
								view = getLayoutInflater().inflate(R.layout.art, null);
								titleview = (TextView) view.findViewById(R.id.art_top).findViewById(R.id.art_title);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										(int) (screenHeight / 4.8));
								view.findViewById(R.id.art_top).setLayoutParams(lp);

								LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lps.setMargins(0, 10, 0, 0);
								titleview.setLayoutParams(lps);
								al = laylist.get(i);
								if (al.size() > 0) {
									for (int j = 0; j < al.size(); j++) {
										View itemv = view.findViewById(layids[j]);
										// getColor is split as "r,g,b" decimal integers, and the
										// same colour is applied to the category, title and memo.
										colors = al.get(j).getColor().split(",");
										
										TextView catetxt=(TextView) itemv.findViewById(R.id.art_cate);
										// The category index is the position of the first '1' in
										// btype plus one: "0010" gives 3, and a btype with no '1'
										// gives 0.
										catetxt.setText(biz.typeName(al.get(j).getBtype().indexOf("1") + 1));
										catetxt.setTextColor(Color.rgb(	Integer.parseInt(colors[0]),
												Integer.parseInt(colors[1]),
												Integer.parseInt(colors[2])));
	
										TextView toptxt = (TextView) itemv.findViewById(R.id.art_title);
										toptxt.setTextColor(Color.rgb(Integer.parseInt(colors[0]),
												Integer.parseInt(colors[1]),
												Integer.parseInt(colors[2])));
										TextPaint paint = toptxt.getPaint();
										paint.setFakeBoldText(true);
	
										itemv.setClickable(true);
										// The tag carries "bid,title" for ArtOnclickListener,
										// which splits it at the first comma.
										itemv.setTag(al.get(j).getBid() + ","
												+ al.get(j).getTitle());
										itemv.setOnClickListener(new ArtOnclickListener());
										// 如果文章名没有书名号的话
										if (al.get(j).getTitle()
												.indexOf("《") == -1
												&& al.get(j).getTitle()
														.indexOf("》") == -1) {
											toptxt.setText("《"
													+ al.get(j).getTitle()
													+ "》");
										} else {
											toptxt
													.setText(al.get(j)
															.getTitle());
										}
	
										TextView txttopmemo = (TextView) itemv
												.findViewById(R.id.art_memo);
										txttopmemo
												.setTextColor(Color.rgb(
														Integer.parseInt(colors[0]),
														Integer.parseInt(colors[1]),
														Integer.parseInt(colors[2])));
										// 如果文章描述不为空
										if (!"".equals(al.get(j).getSmemo())
												&& al.get(j).getSmemo() != null) {
											// All whitespace, newlines included, is stripped
											// before "..." is appended. An empty or null memo
											// leaves the layout's own text in place.
											txttopmemo
													.setText(al
															.get(j)
															.getSmemo()
															.replaceAll("\\s", "")
															.replace("\n", "")
															+ "...");
										}
										TextView txtInfo = (TextView) itemv.findViewById(R.id.art_info);
										String info = "";
										// The top (0) and bottom (5) slots show the three counts
										// on one line. The middle slots break the line before the
										// read count.
										if (j == 0 || j == 5) {
											info = "<font color='red'>推荐："
													+ al.get(j).getGood()
													+ "人次</font>"
													+ "|<font color='green'>拍砖："
													+ al.get(j).getBad()
													+ "人次</font>"
													+ "|<font color='#104E8B'>阅读次数："
													+ al.get(j).getViewcount()
													+ "</font>";
										} else {
											info = "<font color='red'>推荐："
													+ al.get(j).getGood()
													+ "人次</font>"
													+ "|<font color='green'>拍砖："
													+ al.get(j).getBad()
													+ "人次</font><br/>"
													+ "|<font color='#104E8B'>阅读次数："
													+ al.get(j).getViewcount()
													+ "</font>";
										}
										txtInfo.setText(Html.fromHtml(info));
									}
									pages.add(view);
								}
							}
							msg.what = 1;
							msg.obj = pages;
						}else{
							msg.what = -3;
						}
						
					}
					
				} catch (SocketException e) {
					msg.what = -2;
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}finally{
					// Sending in finally means exactly one message goes out per load, so the
					// dialog is dismissed whatever the outcome.
					handler.sendMessage(msg);
				}
				
			} 
		}.start();
	}
	
	/**
	 * 初始化viewpager
	 */
	public void viewpagerUI() {
		// The adapter holds layviews itself, so pages added by later loads extend the same list;
		// it is set once so the pager stays on the current page.
		if (viewPager.getAdapter() == null) {
			viewPager.setAdapter(new SlideMenuAdapter(this
					.getApplicationContext(), layviews));
		}
		viewPager.getAdapter().notifyDataSetChanged();
		// The listener is set again after each load and replaces the previous one.
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}
	/***
	 * 初始化pop
	 */
	public void initpop() {
		// 创建一个PopuWidow对象
		barview = getLayoutInflater().inflate(R.layout.art_list_tool_bar, null);
		// The bar spans the full width, and its height wraps its content.
		pop = new PopupWindow(barview, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);		
		
		// set button
		bar_pre = (TextView) barview.findViewById(R.id.bar_pre);
		bar_pre.setOnClickListener(new PreOnclickListener());

		bar_next = (TextView) barview.findViewById(R.id.bar_next);
		bar_next.setOnClickListener(new NextOnclickListener());

		bar_back = (TextView) barview.findViewById(R.id.bar_back);
		bar_back.setOnClickListener(new BackOnclickListener());
		
		bar_update = (TextView) barview.findViewById(R.id.bar_refresh);
		// The refresh button is hidden in this screen.
		bar_update.setVisibility(View.GONE);

		// Any touch released above the bar's top edge dismisses the popup. The listener consumes
		// every touch event on the bar.
		barview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = barview.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pop.dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * 底部状态栏上的上一页监听事件
	 * 
	 */
	private final class PreOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			pop.dismiss();
			// On the first page (index 0) nothing moves and only a toast is shown.
			if (pageIndex >= 1) {
				pageIndex = pageIndex - 1;
				txtpageshow.setText(pageIndex + "/" + totalNum);
				viewPager.setCurrentItem(pageIndex);
			}else{
				WidgetTools.showToastShort(DayTjActivity.this, "木有了");
			}
		}
	}
	/**
	 * 底部状态栏上的下一页头监听事件
	 * 
	 */
	private final class NextOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			pop.dismiss();
			// On the last loaded page, next starts another batch instead of moving, and pageIndex
			// stays where it is.
			if (pageIndex < layviews.size() - 1) {
				pageIndex = pageIndex + 1;
				txtpageshow.setText(pageIndex + "/" + totalNum);
				viewPager.setCurrentItem(pageIndex);
			} else {
				viewpagerlay();
			}
		}
	}
	/**
	 * 底部状态栏上的返回事件
	 * 
	 */
	private final class BackOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			DayTjActivity.this.finish();
			pop.dismiss();
		}
	}
	/**
	 * 每页文章，对应文章列表的每个项监听事件
	 * 
	 */
	private final class ArtOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			TextView toptxt = (TextView) v.findViewById(R.id.art_title);
			TextView memo = (TextView) v.findViewById(R.id.art_memo);
			TextView cate = (TextView) v.findViewById(R.id.art_cate);
			// Greys out the entry at once to mark it as read.
			toptxt.setTextColor(Color.rgb(130, 130, 130));
			memo.setTextColor(Color.rgb(130, 130, 130));
			cate.setTextColor(Color.rgb(130, 130, 130));
			String value = v.getTag().toString();
			// The tag "42,Title, part" gives id 42 and title "Title, part", because only the first
			// comma splits.
			int id = Integer.parseInt(value.substring(0, value.indexOf(",")));
			String title = value.substring(value.indexOf(",") + 1);
			Intent intent = new Intent(DayTjActivity.this,
					ReadActivity.class);
			intent.putExtra("bid", id);
			intent.putExtra("title", title);
			// Passed to ReadActivity along with the id and title.
			intent.putExtra("listtype", "4");
			// Hands biz the same grey as an "r,g,b" string, which is the format getColor values
			// are split from above.
			biz.updatecolor(id, "130,130,130");

			DayTjActivity.this.startActivity(intent);
		}
	}
	/**
	 * viewpager适配器
	 * 
	 */
	private final class SlideMenuAdapter extends PagerAdapter {
		/**
		 * This is the same list object as layviews, so pages appended by the handler appear after
		 * notifyDataSetChanged.
		 */
		private List<View> views = null;

		public SlideMenuAdapter(Context context, List<View> views) {
			this.views = views;
		}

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
		 * The page view itself is returned as the key object, which isViewFromObject then matches
		 * by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}
	/**
	 * viewpager滑动监听器
	 * 
	 */
	private final class SlideMenuChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The counter is shown one-based. Landing on the last loaded page starts loading the next
		 * batch while the user reads it.
		 */
		public void onPageSelected(int arg0) {
			pageIndex = arg0;
			txtpageshow.setText((pageIndex + 1) + "/" + totalNum);
			if (pageIndex == layviews.size() - 1) {
				viewpagerlay();
			}
			viewPager.setCurrentItem(pageIndex);
		}

	}
	/**
	 * 键盘事件重写
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The menu key toggles the bar. Back closes the bar only while it is showing; otherwise
		// the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!pop.isShowing()) {
				pop.showAtLocation(getLayoutInflater().inflate(R.layout.art_view, null), Gravity.BOTTOM, 0, 0);
			} else {
				pop.dismiss();
			}
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && pop.isShowing()) {
			pop.dismiss();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume and pause to the MobileProbe analytics SDK.
		MobileProbe.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	protected void onStart() {
		super.onStart();
		// Google Analytics EasyTracker is told when the activity becomes visible and again in
		// onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
