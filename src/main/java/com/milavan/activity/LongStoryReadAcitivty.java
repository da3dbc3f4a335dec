/*
 * Displays one chapter of a long story, chosen by "contentId" within book "bid". It shows a
 * loading dialog, previous/next chapter buttons, an adjustable font size and a day/night look, and
 * stores its settings through SharedTools under "manager". onCreate reads the extras, binds the
 * views, applies the saved size, builds the bottom menu and top bar popups, and applies the saved
 * look before creating the Handler and calling loadData. loadData fetches the content and its
 * neighbours into fields on a worker thread, and the Handler fills the views on the main thread.
 * The previous/next buttons reassign contentId and call loadData again, so the same screen shows
 * each new chapter.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.SetTextSize;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.StoryBiz;
import com.milavan.entity.LsContent;

/*
 * 阅读长篇故事内容
 */
public class LongStoryReadAcitivty extends Activity implements
		View.OnClickListener {

	/**
	 * Message codes passed from the loading thread to the Handler.
	 */
	private static final int FINISH_SUCC=10001;
	private static final int FINISH_FAIL=10002;
	
	StoryBiz storyBiz;
	Dialog dialog;
	Handler handler;
	TextView txtTitle; // 标题
	TextView txtBookName;
	TextView txtContent; // 故事内容
	LinearLayout lay_longstory_buttom;// 存放上一篇与下一篇
	ScrollView sv_longstory;
	LsContent lsContent; // 故事内容
	/**
	 * Index 0 is the previous chapter and index 1 the next. A null entry means no button is shown
	 * for that side.
	 */
	LsContent[] lsPreAndNext; // 上一篇与下一篇
	/**
	 * Base size for the chapter text. The book name and title are drawn 4 larger.
	 */
	int fontsize;

  
	int bid; // 书籍id
	int contentId; // 文章内容id
	String bookName;
	String bookTitle; // 文章标题
	String content; // 文章内容
	
	//菜单
	Context context;
	/**
	 * popupWindow is the bottom menu opened by the Menu key, and pop_top is the top bar holding
	 * the day/night switch.
	 */
	PopupWindow popupWindow,// 阅读长篇故事 弹出菜单
	pop_top;// 标题 颜色选择
	View popview, barview_top;
	TextView txtBack, txtSize, txtMark, txtChap;// 弹出菜单
	private SetTextSize setTextSize; // 设置字号的
	
	
	//顶部菜单
	private TextView bar_night;// 夜间模式与正常模式
	
	
    /**
     * The key and the two values stored under "manager" to remember the reading look.
     */
    public static final String REASTYLE_SIGN = "readstyle";
	public static final String READSTYLE_DAY = "readstyleday";
	public static final String READSTYLE_NIGHT = "readstylenight";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SysApplication sysApplication = (SysApplication) getApplicationContext();
		sysApplication.addActivity(this);
		
		// 全屏模式****************************
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏模式
		// Android requires window features to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.read_longstory);
		
		init();
		
		findView();
		
		// Needs both findView (the views) and init (fontsize) to have run first.
		refreshSize();
		
		initPop();
		initpop_top();
		// Must follow initpop_top, because it writes the label of bar_night, which that method
		// creates.
		loadModule();
		
		// Created before loadData, since the worker thread obtains its message from this Handler.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				closeDialog(); // 关闭对话框
				
				switch (msg.what) {
				case FINISH_SUCC:
					//故事内容滚到顶部
					sv_longstory.post(new Runnable() { 
		                @Override 
		                public void run() { 
		                	sv_longstory.smoothScrollTo(0, 0); 
		                } 
		            });
					
					txtBookName.setText("《"+bookName+"》");
					txtTitle.setText(bookTitle);
					txtContent.setText(content);
					
					//加载底部文章上一篇，下一篇
					loadButtomView();
					break;
				case FINISH_FAIL:
					txtContent.setText("文章内容获取失败");
					break;
				default:
					break;
				}
				
			}
			
		};
		
		loadData();
	}

	
	private void findView(){
		txtTitle=(TextView) findViewById(R.id.txt_longstory_title);
		txtContent=(TextView) findViewById(R.id.txt_longstory_content);
		txtBookName=(TextView) findViewById(R.id.txt_longstory_bookname);
		lay_longstory_buttom=(LinearLayout) findViewById(R.id.lay_longstory_buttom);
		sv_longstory=(ScrollView) findViewById(R.id.sv_longstory);
	}
	
	private void init(){
		// Both ids default to 0 when the extras are absent.
		bid=getIntent().getIntExtra("bid", 0);
		
		contentId=getIntent().getIntExtra("contentId", 0);
		bookName=getIntent().getStringExtra("bookname");
		
		context = this;
		
		
		// The font dialog's callback re-reads the saved size, applies it and closes the bottom
		// menu.
		setTextSize = new SetTextSize(this, new SetTextSize.SetSize() {

			@Override
			public void toSet() {
				fontsize = SharedTools.getInt(LongStoryReadAcitivty.this, "manager", "newtextsize");

				refreshSize(); // 刷新
				popupWindow.dismiss(); // 关闭窗口
			}

		});
		
		if(storyBiz==null){
			storyBiz=new StoryBiz(context);
		}
		
		fontsize=SharedTools.getInt(this, "manager", "newtextsize");
		// A stored 0 means no size has been saved yet, so the SetTextSize default is used.
		if(fontsize==0){
			fontsize=SetTextSize.textsize;
		}
	}
	
	//加载底部文章上一篇，下一篇
	private void loadButtomView(){
		// Cleared first so that repeated loads do not stack old buttons.
		lay_longstory_buttom.removeAllViews();
		Button btnPre=null;
		Button btnNext=null;
		
		if(lsPreAndNext !=null){
			
			if(lsPreAndNext[0]!=null){
				
				btnPre=new Button(context);
				btnPre.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_btn));
				btnPre.setText("上一章："+lsPreAndNext[0].getTitle());
				// The chapter id is kept in the tag and read back by PreAndNextOnclickListener
				// with toString and Util.toInt.
				btnPre.setTag(lsPreAndNext[0].getContentId());
				btnPre.setOnClickListener(new PreAndNextOnclickListener());
			}
			
			if(lsPreAndNext[1]!=null){
				btnNext=new Button(context);
				btnNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_btn));
				btnNext.setText("下一章："+lsPreAndNext[1].getTitle());
				btnNext.setTag(lsPreAndNext[1].getContentId());
				btnNext.setOnClickListener(new PreAndNextOnclickListener());
			}
			
			if(btnPre!=null){
				lay_longstory_buttom.addView(btnPre);
			}
			if(btnNext!=null){
				lay_longstory_buttom.addView(btnNext);
			}
		}
	}
	
	private void loadData(){
		
		// The Handler closes this dialog on every outcome, because each load sends exactly one
		// message.
		showDialog();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// obtainMessage binds the message to this Handler, which is why sendToTarget in
				// finally is enough to deliver it.
				Message msg=handler.obtainMessage();
				
				try {
					
					//获取文章内容
					lsContent=storyBiz.getStoryContent(contentId);
					
					//获取文章上一篇，下一篇
					lsPreAndNext=storyBiz.getStoryPreAndNext(bid, contentId);
					
					
					if(lsContent!=null){
						content=lsContent.getContent();
						bookTitle=lsContent.getTitle();
						msg.what=FINISH_SUCC;
					}else{
						msg.what=FINISH_FAIL;
					}
					
				} catch (Exception e) {
					msg.what=FINISH_FAIL;
					e.printStackTrace();
				}finally{
					msg.sendToTarget();
				}
				
			}
		}).start();
		
	}
	
	private void showDialog(){
		dialog=WidgetTools.createLoadingDialog(context, "正在加载故事内容...");
		dialog.show();
	}
	
	private void closeDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	private void refreshSize() {
		
		// For example, a fontsize of 16 gives 20 for the book name and title and 16 for the body.
		txtBookName.setTextSize(fontsize+4);
		txtTitle.setTextSize(fontsize + 4);// 标题
		txtContent.setTextSize(fontsize);// 内容

	}
	
	public void initpop_top() {
		barview_top = getLayoutInflater().inflate(R.layout.art_tool_bar_up,
				null);
		pop_top = new PopupWindow(barview_top, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop_top.setOutsideTouchable(true);

		bar_night = (TextView) barview_top.findViewById(R.id.bar_night);
		bar_night.setOnClickListener(new NightOnclickListener());

		barview_top.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch whose y lies below the bar's top edge closes the top bar. Every touch is
				// consumed.
				int height = barview_top.getTop(); // 控件的顶部位置
				int y = (int) event.getY();
				if (y > height) {
					pop_top.dismiss();
				}
				return true;
			}
		});
	}
	
	
	
	private final class NightOnclickListener implements View.OnClickListener {
		public void onClick(View v) {

			pop_top.dismiss();
			if (popupWindow.isShowing())
				popupWindow.dismiss();

			String light = SharedTools.getString(context, "manager",
					REASTYLE_SIGN);
         
			// The label always names the mode the next tap switches to. A saved night value
			// switches to the day look, labels the button "夜间模式" and saves the day value, and the
			// day value does the reverse.
			if(READSTYLE_NIGHT.equals(light)){
				//夜间模式
				loadStyle(R.drawable.readbg, Color.BLACK);
				
				
				bar_night.setText("夜间模式");
				// 保存当前
				SharedTools.save(context, "manager", REASTYLE_SIGN,READSTYLE_DAY);
				
			}else if (READSTYLE_DAY.equals(light)){
				//正常模式
				loadStyle(R.drawable.readbg2,
						getResources().getColor(R.color.story_read));
				
				bar_night.setText("正常模式");
				// 保存当前
				SharedTools.save(context, "manager", REASTYLE_SIGN,READSTYLE_NIGHT);
				
			}

		}
	}
	
	private void loadStyle(int background, int textcolor) {
		sv_longstory.setBackgroundDrawable(getResources().getDrawable(
				background));

		txtTitle.setTextColor(textcolor);
		txtBookName.setTextColor(textcolor);
		txtContent.setTextColor(textcolor);

	}
	
	/**
	 * Applies the saved look on start. A missing or unknown value is treated as day and saved, so
	 * the toggle later always finds one of the two known values.
	 */
	private void loadModule() {

		String sign = SharedTools.getString(context, "manager",
				REASTYLE_SIGN);
		if (READSTYLE_NIGHT.equals(sign)) {
			loadStyle(R.drawable.readbg2,
					getResources().getColor(R.color.story_read));
			
			bar_night.setText("正常模式");
			// 保存当前
			SharedTools.save(context, "manager", REASTYLE_SIGN,
					READSTYLE_NIGHT);
			
		} else if (READSTYLE_DAY.equals(sign)) {
			loadStyle(R.drawable.readbg, Color.BLACK);
			
			bar_night.setText("夜间模式");
			// 保存当前
			SharedTools.save(context, "manager", REASTYLE_SIGN,
					READSTYLE_DAY);
		} else {
			loadStyle(R.drawable.readbg, Color.BLACK);
			
			bar_night.setText("夜间模式");
			// 保存当前
			SharedTools.save(context, "manager", REASTYLE_SIGN,READSTYLE_DAY);
		}
	}
	
	
	private void initPop() {
		popview = getLayoutInflater().inflate(R.layout.story_pop, null);
		popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);

		txtBack = (TextView) popview.findViewById(R.id.story_read_back);
		txtSize = (TextView) popview.findViewById(R.id.story_read_size);
		txtChap = (TextView) popview.findViewById(R.id.story_read_chapmark);
		txtMark = (TextView) popview.findViewById(R.id.story_read_mark);

		
		txtBack.setOnClickListener(this);
		txtSize.setOnClickListener(this);
		txtChap.setOnClickListener(this);
		txtMark.setOnClickListener(this);
		
		popview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = popview.getTop(); // 控件的顶部位置
				int y = (int) event.getY();
				// In the bottom menu, a touch above its top edge closes it, which is the opposite
				// test to the top bar.
				if (y < height) {
					popupWindow.dismiss();
				}
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		int back;
		switch (v.getId()) {
		case R.id.story_read_back: // 返回
			intent=new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.story_read_size: // 字体设置
			setTextSize.makeSetDialog();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.story_read_chapmark: // 书签列表
			intent=new Intent(this, LongStoryMarkActivity.class);
			intent.putExtra("bid", bid);
			popupWindow.dismiss();
			startActivity(intent);
			break;
		case R.id.story_read_mark:// 当前页面标签
			popupWindow.dismiss();
			// A result of 1 means the mark was added and 2 means it already exists. Any other
			// value shows no toast.
			back=storyBiz.addMark(contentId, bid,bookTitle,bookName,Util.getDate(""));
			switch (back) {
			case 1://添加书签成功
				WidgetTools.showToastShort(context, "添加书签成功");
				break;
			case 2://已存在
				WidgetTools.showToastShort(context, "该书签已存在");
				break;
			default:
				break;
			}
			
			break;

		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The Menu key toggles each popup separately and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (!popupWindow.isShowing()) {
				View parent = getLayoutInflater().inflate(R.layout.read_longstory,
						null);
				popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else {
				popupWindow.dismiss();
			}

			if (!pop_top.isShowing()) {
				View popview_top = getLayoutInflater().inflate(R.layout.read,
						null);
				pop_top.showAtLocation(popview_top, Gravity.TOP, 0, 0);
			} else {
				pop_top.dismiss();
			}

			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && (popupWindow.isShowing()
				|| pop_top.isShowing())) {
			popupWindow.dismiss();
			pop_top.dismiss();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Dismisses both popups before the activity goes away so that their windows are not left
		// open.
		popupWindow.dismiss();
		pop_top.dismiss();
		
		super.onDestroy();
	}
	
	
	
	private final class PreAndNextOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Reuses this activity: only contentId changes, and bid stays the same for the next
			// fetch.
			contentId=Util.toInt(v.getTag().toString());
			loadData();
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
