/*
 * Home screen of the app: builds a two-page swipeable menu of story categories and a bottom
 * toolbar, wires each entry to the screen it opens, and checks for a newer version on start.
 * onCreate must call init, viewpageInit and listener in that order, because init looks up the
 * views and fills item and views, which the other two then read. Network and disk work (apk
 * download, cache clearing, member-area check) runs on plain threads. These threads report back
 * through handler with message code 0, 1, 2 or 3, so dialogs and navigation happen on the main
 * thread.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.FileUtil;
import com.comm.file.SharedTools;
import com.comm.function.AppMessage;
import com.comm.function.DetectionVersion;
import com.comm.function.SysApplication;
import com.comm.function.UpdateInfo;
import com.comm.function.Util;
import com.comm.user.LoginViewUtil;
import com.comm.widget.WidgetTools;
import com.norronex.menu.activity.EbookTodayActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.biz.MutualBiz;
import com.milavan.biz.StoryBiz;
import com.milavan.custom.CustomPromptDialog;
import com.milavan.custom.CustomversionDialog;
import com.milavan.entity.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * The two menu pages, main_page2 then main_page3, handed as-is to SlideMenuAdapter; their
	 * order in the list is their pager position.
	 */
	List<View> views;

	/**
	 * Current pager position; it stays 0 until the first page change, which is why init marks the
	 * first dot as selected.
	 */
	int pageIndex;
	
	//底部导航动画
	ViewPager viewPager;
	/**
	 * Page indicator dots for pager positions 0 and 1.
	 */
	ImageView menuimg1,menuimg2;
	/**
	 * Holds every clickable menu view, so init can look them up and listener can attach handlers
	 * to them afterwards.
	 */
	MenuItem  item;
	/**
	 * Set by init from the default display in pixels; static, so other classes can read it once
	 * this activity has been created.
	 */
	public  static  int screenHeight;	//屏幕高度
	public  static  int screenWidth;	//屏幕宽度
	
	TextView tvremark;
	
	/**杂志模块*/
	RelativeLayout  rel;
	
	
	/**版本升级*/
	UpdateInfo  versionInfo;
	/**
	 * Created anew by each showDownDialog call and also handed to the download, so the download
	 * can report progress on it.
	 */
	ProgressDialog  pd;			//下载进度条
	/**
	 * Worker for the apk download; set back to null once the file has arrived.
	 */
	Thread  thread = null;
	
	/**加载动画*/
	Dialog dialog;


	/*
	 *处理后台线程结果
	 */
	Handler handler=new Handler(){
		// The handler is created on the main thread, so messages from the worker threads are
		// handled there. Any loading dialog is closed first, whatever the code. Codes: 1 means the
		// cache was cleared, 0 means the download failed or gave no file, 2 means the download
		// finished with msg.obj as the File, 3 is the member-area answer with msg.obj as a String
		// array.
		@Override
		public void handleMessage(Message msg) {
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			switch(msg.what){
				case 1:			//清除成功
					WidgetTools.showToastShort(MainActivity.this, "清除成功");
					break;
					
				case 0:			//下载失败
					// Reached when the download thread leaves what at its default of 0, that is,
					// it threw or the file did not exist; only the progress bar is closed.
					closeDownDialog();
					break;
				case 2:			//升级版本
					closeDownDialog();
					thread = null;
					installApk((File)msg.obj);
					break;
					
					
				case 3:			//是否贡献稿件
					// A null array, or a first element other than "true" or "false", leads
					// nowhere; this also covers a failed check that sent a null obj.
					String[] ss = (String[])msg.obj;
					if(ss!=null){
						if("true".equals(ss[0])){
							startActivity(new Intent(MainActivity.this,EbookTodayActivity.class));
						}else if("false".equals(ss[0])){
							Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
							MainActivity.this.startActivity(intent);
						}
					}
					break;
					
			}
			
		}
	};
	
	/*
	 * 初始化界面
	 * */
	public  void init(){
		/*连接网络**/
		if (!Util.checkNetwork(MainActivity.this)){
			// Without a network only a warning is shown, and the setup below still runs, so the
			// menus appear anyway. The left button opens the wireless settings and leaves the
			// dialog up; the right one just closes it.
			final CustomPromptDialog dialog = new CustomPromptDialog(MainActivity.this,
					"网络异常,请检查网络连接");
			View.OnClickListener leftOnclickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到设置界面
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			};
			View.OnClickListener rightOnclickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			dialog.setLeftOnclickListener("确定", leftOnclickListener);
			dialog.setRightOnclickListener("返回", rightOnclickListener);
			dialog.show();
		}
		
		/*获取屏幕高度**/
        DisplayMetrics  dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth  = dm.widthPixels;
		// item and views are created only when still null, so an existing holder or list is kept.
		if(item==null){
			item = new MenuItem();
		}
		if(views==null){
			views = new ArrayList<View>();
		}
		/**滑动页面**/
		View lay2 = getLayoutInflater().inflate(R.layout.main_page2, null);
		View lay3 = getLayoutInflater().inflate(R.layout.main_page3, null);
		views.add(lay2);
		views.add(lay3);
		menuimg1 = (ImageView) findViewById(R.id.menubg1);
		menuimg2 = (ImageView) findViewById(R.id.menubg2);
		if (pageIndex == 0) {
			menuimg1.setImageResource(R.drawable.selectedflag);
			menuimg2.setImageResource(R.drawable.unselectedflag);
		}
		/**底部导航**/
		item.imgShoucang = (ImageView) findViewById(R.id.img_shoucang);
		item.imgCache    = (ImageView) findViewById(R.id.img_clear);
		item.imgSet   	 = (ImageView) findViewById(R.id.img_set);
		item.imgExit	 = (ImageView) findViewById(R.id.img_exit);
		/**滑动条**/
		viewPager =  (ViewPager)findViewById(R.id.viewPager);	
		
		/**
		 * 右滑
		 * */
		item.txtDayTj   = (ImageView) lay2.findViewById(R.id.tab_recommend);//一日一推荐
		item.txtYoumo   = (ImageView) lay2.findViewById(R.id.tab_youmo);	//幽默笑话
		item.txtDiancang= (ImageView) lay2.findViewById(R.id.tab_diancang);	//典藏故事
		item.txtYetan   = (ImageView) lay2.findViewById(R.id.tab_yetan);	//夜谭睡前故事
		item.txtComic   = (ImageView) lay2.findViewById(R.id.tab_manhua);	//漫画故事
		item.txtQinggan = (ImageView) lay2.findViewById(R.id.tab_qinggan);	//情感故事
		item.txtDuanzi  = (ImageView) lay2.findViewById(R.id.tab_duanzi);	//小小说，微小说
		item.txtDushi   = (ImageView) lay2.findViewById(R.id.tab_dushi);	//都市职场励志故事
		tvremark = (TextView) lay2.findViewById(R.id.tab_remark);
		// The <br/> tags put one character per line, giving a vertical label.
		tvremark.setText(Html.fromHtml("会<br/>员<br/>专<br/>区"));
		tvremark.setOnClickListener(new ZineOnclickListener());
		/**
		 * 左滑
		 * */
		TextView tvremark3 = (TextView)lay3.findViewById(R.id.tab_remark3);
		tvremark3.setText(Html.fromHtml("会<br/>员<br/>专<br/>区"));
		tvremark3.setOnClickListener(new ZineOnclickListener());
		item.txtChuans  = (ImageView) lay3.findViewById(R.id.tab_chuanshuo);//传说故事
		item.txtAp      = (ImageView) lay3.findViewById(R.id.tab_ap);	//人物轶事
		rel = (RelativeLayout) lay3.findViewById(R.id.rel_daymage);
		// Built in code rather than found in a layout, so it can be sized from rel's measured
		// size. It exists from here on, which lets listener attach its click handler before the
		// view is added to rel.
		item.txtDyMaga  = new ImageView(MainActivity.this);
		//监听布局渲染过程
		ViewTreeObserver vto = rel.getViewTreeObserver();
		// Layout size is not known until measuring, so the magazine image is sized in the first
		// pre-draw pass. hasMeasured makes the block run once, although the listener stays
		// registered and returns true (let drawing proceed) on every pass. Example: rel measured
		// at 600 by 400 gives a centred image of 540 by 280.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (hasMeasured == false) {
					dy_height = rel.getMeasuredHeight();
					dy_width = rel.getMeasuredWidth();
					hasMeasured = true;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(dy_width*0.9),(int)(dy_height*0.7));
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					item.txtDyMaga.setLayoutParams(lp);
					Drawable drawable = null;
					// If reading the month picture fails, the view gets no background but is still
					// added to rel.
					try {
						drawable = MutualBiz.getInstance(MainActivity.this).getMonthPic();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(drawable!=null){
						item.txtDyMaga.setBackgroundDrawable(drawable);
					}
					rel.addView(item.txtDyMaga);
				}
				return true;
			}
		});
		item.txtLongStory = (ImageView) lay3.findViewById(R.id.tab_longstory);// 长篇故事
		item.txtWeibo 	  = (ImageView) lay3.findViewById(R.id.tab_weibo);	  //入驻微博
		item.txtPerson    = (ImageView) lay3.findViewById(R.id.tab_person);	  //个人中心
		item.txtTingStory = (ImageView) lay3.findViewById(R.id.tab_tingstory);//听故事
		item.txtDyMagaDT  = (ImageView) lay3.findViewById(R.id.tab_dymaga_ditu);//当月杂志地图
		
	   //栏目标签
		item.txtYoumo.setTag(1);         //幽默笑话
		item.txtChuans.setTag(2);        //传说故事
		item.txtDushi.setTag(3);         //都市职场励志
		item.txtQinggan.setTag(4);       //情感故事
		item.txtYetan.setTag(8);         //夜谈睡前故事
		item.txtDuanzi.setTag(6);        //小小说|微小说
		item.txtDiancang.setTag(7);      //典藏故事
		item.txtAp.setTag(5);            //人物轶事
		//get Version Info
		versionInfo = (UpdateInfo)getIntent().getSerializableExtra("VersionInfo");
	}
	
	/*
	 * 动画使用
	 * */
	public void viewpageInit(){
		// Needs viewPager and views from init; the adapter shows exactly the views already in the
		// list.
		viewPager.setAdapter(new SlideMenuAdapter(MainActivity.this,views));
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
	}
	
	/**
	 * Every view in item must already be set by init, or the call on it throws.
	 */
	public  void listener(){
		//监听事件
		item.imgShoucang.setOnClickListener(new ScOnclickListener());
		item.imgExit.setOnClickListener(new ExitOnclickListener());
		item.imgCache.setOnClickListener(new ClearOnclickListener());
		item.imgSet.setOnClickListener(new SetOnclickListener());
		item.txtPerson.setOnClickListener(new PersOnclickListener());
		//左右滑动
		item.txtYoumo.setOnClickListener(new CateOnclickListener());
		item.txtChuans.setOnClickListener(new CateOnclickListener());
		item.txtDushi.setOnClickListener(new CateOnclickListener());
		item.txtQinggan.setOnClickListener(new CateOnclickListener());
		item.txtYetan.setOnClickListener(new CateOnclickListener());
		item.txtDuanzi.setOnClickListener(new CateOnclickListener());
		item.txtDiancang.setOnClickListener(new CateOnclickListener());
		item.txtAp.setOnClickListener(new CateOnclickListener());
		// The map entry and the magazine image built in init both open the same monthly magazine
		// screen.
		item.txtDyMagaDT.setOnClickListener(new DyOnclickListener());
		item.txtDyMaga.setOnClickListener(new DyOnclickListener());
		item.txtWeibo.setOnClickListener(new WeiboOnclickListener());
		//一日一推荐
		item.txtDayTj.setOnClickListener(new DayTjOnclickListener());
		//漫画故事
		item.txtComic.setOnClickListener(new ComicOnclickListener());
		//长篇故事
		item.txtLongStory.setOnClickListener(new LongOnclickListener());
		//听故事
		item.txtTingStory.setOnClickListener(new TingOnclickListener());
	}
	
	boolean          hasMeasured;
    int              dy_height,dy_width;  	//布局高度
	
	/**
	 * The activity registers with SysApplication first, and the layout is set before init because
	 * init looks views up with findViewById.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication)getApplicationContext()).addActivity(MainActivity.this);
		setContentView(R.layout.main);
		init();
		viewpageInit();
		listener();
		//版本检测
		detectionVersion();
		
	}
	/*
	 * 菜单 点击返回按钮，弹出退出确认框
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back opens the exit dialog; key repeats from holding it are
        // ignored. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			WidgetTools.showExitDialog(MainActivity.this);
        }
        return false;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
    //版本检测
    private  void detectionVersion(){
    	// An update is offered only when versionInfo is present, isUpdateVersion reports a newer
    	// version than the installed version name, and the URL is non-null and non-empty. Any
    	// exception from these checks is printed and the screen carries on.
    	try {
    		if(versionInfo!=null){
    			String nowversion = DetectionVersion.getInstance(MainActivity.this).getVersionName();
        		//获取的是字符串
        		boolean isupdate =  DetectionVersion.getInstance(MainActivity.this).isUpdateVersion(nowversion, versionInfo.getVersion());
        		if(isupdate==true){
        			//检测状态
        			if(!"".equals(versionInfo.getUrl()) && versionInfo.getUrl()!=null){
        				showUpdataDialog(versionInfo.getUrl());
        			}
        		}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 提示更新对话框
     */
    protected void showUpdataDialog(final String url) {
		// The left button closes the dialog and starts the download. The right one closes it and
		// stores, under VERSIONDATE in the manager preferences, the date Util.getymddate derives
		// from today's yyyyMMdd date with 2 and "d".
		final CustomversionDialog dialog = new CustomversionDialog(MainActivity.this,versionInfo);
		View.OnClickListener leftOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				//开始下载
				dialog.dismiss();
				downLoadApk(url);
			}
		};
		View.OnClickListener rightOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				String date = Util.getymddate(Util.getDate("yyyyMMdd"), 2, "d", "yyyyMMdd");
				SharedTools.save(MainActivity.this, "manager", "VERSIONDATE", date);
				
			}
		};
		dialog.setLeftOnclickListener("立即更新", leftOnclickListener);
		dialog.setRightOnclickListener("以后再说", rightOnclickListener);
		dialog.show();
    }
    
    /**
     * 显示下载进度条
     */
    private void showDownDialog(){
			// A horizontal bar, so the download can show progress as a fraction rather than a
			// spinner.
			pd=new ProgressDialog(MainActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	//水平进度的样式
			pd.setMessage("正在下载更新,请稍后...");
			pd.show();
    }
    
    /**
     * 下载完后下载进度消失
     */
    private void closeDownDialog(){
    	if(pd != null && pd.isShowing()){
			pd.dismiss();
    	}
    }
    
    /**
     * 下载apk文件
     */
    protected void downLoadApk(final String url) {
    	// The progress dialog is shown before the thread starts, so it already exists when handed
    	// to getFileFromServer.
    	showDownDialog();//启动下载进度条
    	
    	Runnable runnable = new Runnable() {
			public void run() {
				// msg starts with what 0, so unless a file is found the handler only closes the
				// progress bar. A null return makes apk.exists() throw, which is caught and ends
				// the same way.
				Message msg = handler.obtainMessage();
				try {
					File apk = DetectionVersion.getInstance(MainActivity.this).getFileFromServer(url, pd);
					if(apk.exists()){
						msg.what = 2;
						msg.obj = apk;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// Sent in finally, so the progress dialog is closed whether or not the
					// download worked.
					msg.sendToTarget();
				}
			}
		};
		thread = new Thread(runnable);
		thread.start();
    }
    
    /**
     * 点击安装应用
     */
    protected void installApk(File file) {
		// Opens the system package installer on the file, using its file Uri and the apk MIME
		// type.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics hooks are paired with the lifecycle: MobileProbe follows resume and pause, and
		// EasyTracker follows start and stop.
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
	//****监听事件**********/
	
	/*收藏*/
	public final class ScOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(MainActivity.this,CollectionActivity.class));
		}
	}
	/*退出*/
	public final class ExitOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WidgetTools.showExitDialog(MainActivity.this);
		}
	}
	
	/*清理缓存*/
	public final class ClearOnclickListener implements View.OnClickListener {
		MutualBiz biz = MutualBiz.getInstance(MainActivity.this);
		@Override
		public void onClick(View v) {
			// Stays empty when reading the size fails, so the prompt still appears, just without a
			// size.
			String cachesize="";
			try {
				cachesize = FileUtil.getInstance().cacheSizeFormat();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String msg = "当前缓存："+cachesize+",确定要清除吗";
			final CustomPromptDialog cacheDialog = new CustomPromptDialog(MainActivity.this,msg);
			View.OnClickListener leftOnclickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cacheDialog!=null && cacheDialog.isShowing()){
						cacheDialog.dismiss();
					}
					// Stored in the activity's dialog field so that handler can dismiss it when
					// code 1 arrives.
					dialog = WidgetTools.createLoadingDialog(MainActivity.this, "正在清除，请稍后...");
					dialog.show();
					// The file cache and the stored story rows are deleted off the main thread;
					// code 1 is sent after all three deletions return.
					new Thread(new Runnable(){
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							FileUtil.getInstance().clearCache(); //清理本地缓存
							final StoryBiz biz = new StoryBiz(MainActivity.this);
							biz.delStoryContent();
							biz.delStoryMaster();
							msg.what=1;
							msg.sendToTarget();
						}
					}).start();
				}
			};
			View.OnClickListener rightOnclickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cacheDialog!=null && cacheDialog.isShowing()){
						cacheDialog.dismiss();
					}
				}
			};
			cacheDialog.setLeftOnclickListener("确定", leftOnclickListener);
			cacheDialog.setRightOnclickListener("取消", rightOnclickListener);
			cacheDialog.setTextViewGravity(Gravity.CENTER);
			cacheDialog.show();
		}
	}
	
	/*设置*/
	public final class SetOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(MainActivity.this,SetActivity.class));
		}
	}

	/*个人中心*/
	public final class PersOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The login state comes from SysApplication. Any value other than LOGINON shows the
			// login view, and backListener then opens the user page if login succeeds.
			String state = ((SysApplication)getApplicationContext()).getLoginState();
			if("LOGINON".equals(state)){
				//已经登陆就直接跳转个人中心
				startActivity(new Intent(MainActivity.this,UserInfoActivity.class));
			}else{
				LoginViewUtil.showLoginView(MainActivity.this,backListener);
			}
		}
	}
	
	/**
	 * 滑动菜单适配器
	 * */
	private final class SlideMenuAdapter extends PagerAdapter {
		/**
		 * Same list instance as the activity's views, so each page is a single view that is
		 * reused, not recreated.
		 */
		private List<View> views;

		public SlideMenuAdapter(Context context, List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the page's view from the pager only; the view stays in the list and is added
		 * again by instantiateItem.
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
		 * Adds the stored view to the pager at index 0 and returns the view itself as the page
		 * key, which isViewFromObject compares by identity.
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

		/**
		 * Returning null saves no adapter state, so nothing about the pages is restored by the
		 * adapter.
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
	 * 滑动菜单翻页事件
	 * */
	private final class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps pageIndex and the two dots in step with the shown page. With only two pages,
		 * swipes never reach the last branch, which would clear both dots.
		 */
		@Override
		public void onPageSelected(int arg0) {
			pageIndex = arg0;
			viewPager.setCurrentItem(pageIndex);
			if (pageIndex == 0) {
				menuimg1.setImageResource(R.drawable.selectedflag);
				menuimg2.setImageResource(R.drawable.unselectedflag);
			} else if (pageIndex == 1) {
				menuimg2.setImageResource(R.drawable.selectedflag);
				menuimg1.setImageResource(R.drawable.unselectedflag);
			} else {
				menuimg1.setImageResource(R.drawable.unselectedflag);
				menuimg2.setImageResource(R.drawable.unselectedflag);
			}
		}
	}
	/*
	 * 栏目点击
	 * */
	public final class CateOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in init, for example 1 on txtYoumo, is turned into an int through
			// toString and parseInt; a view without a tag would throw here.
			Intent intent = new Intent(MainActivity.this,ItemActivity.class);
			intent.putExtra("categoryId", Integer.parseInt(v.getTag().toString()));			
			MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 每日一推荐
	 */
	private final class DayTjOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,DayTjActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}
	
	/*
	 * 每月一杂志
	 * */
	public final class DyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens ItemActivity in month-magazine mode through the monthmaga extra instead of a
			// categoryId.
			Intent intent = new Intent(MainActivity.this,ItemActivity.class);
			intent.putExtra("monthmaga", "当月杂志");
			MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 漫画故事
	 * */
	public final class ComicOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,ComicActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 长篇故事
	 * */
	public final class LongOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,LongStoryActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 听故事
	 * */
	public final class TingOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,ListenActivity.class);
			MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 微博
	 * */
	private final class WeiboOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the fixed web page in whatever app handles ACTION_VIEW for it.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.app-site.example/youle.aspx");
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	/**
	 * 会员专区
	 * */
	public final class ZineOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//是否可以投稿
			new Thread(new Runnable() {
				public void run() {
					if (Util.checkNetwork(MainActivity.this))
					{
						AppMessage appMsg = new AppMessage();
						Message msg = handler.obtainMessage();
						try {
							msg.what=3;
							msg.obj = appMsg.zineIsOpen(MainActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Called back by LoginViewUtil; only LOGINSUCC goes on to UserInfoActivity, and any other
	 * result leaves the user on this screen.
	 */
	LoginViewUtil.LoginBackListener backListener = new LoginViewUtil.LoginBackListener() {
		@Override
		public void loginResult(String flag) {
			//登录成功
			if("LOGINSUCC".equals(flag)){
				startActivity(new Intent(MainActivity.this,UserInfoActivity.class));
			}
		}
	};
	
}
