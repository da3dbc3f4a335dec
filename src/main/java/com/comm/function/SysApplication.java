/*
 * Application subclass holding state shared by all activities. onCreate configures the image
 * loader before any activity starts. Activities register through addActivity so that exit can
 * finish them all and then end the process. Payment screens register separately so clearPayViews
 * can finish only those. The class also holds two maps, a login-state string and a sync flag,
 * which callers read and set through accessors.
 */
package com.comm.function;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** 
 * 由于android在退出程序之后的事件相对麻烦一些，这里做一个管理；
 * 在application开始时，把所有activity保存在注册一个list中；
 * 在applicaiton停止的时候，在把他们全部停止就行
 */  
public class SysApplication extends Application {  
    //把需要的全局属性放到该文件中做统一管理，有时候能提高程序的性能，而且方便管理。 
	//用于存放Activity列表
    private List<Activity> list =   new LinkedList<Activity>();
    //存放投票活动领取用户
    private Map<Integer, String> voteMap = new HashMap<Integer, String>();
    //存放长期活动领取用户
    private Map<Integer, String> longMap = new HashMap<Integer, String>();
    //存放支付页面的Activity列表
    private List<Activity> payActivitys = new LinkedList<Activity>();
    //防止多次同步，每次启动只能进入一次
	private boolean isUpdateSC;
    //用于存储登录状态，是否已经登录了
  	private String loginState;
    
    @Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

    //参数是新添加的Activity
	public void addActivity(Activity activity){
    	// Nothing in this class removes entries, so registered activities stay referenced here.
    	list.add(activity);
    }
    //用于结束整个应用程序
	public void exit(){
        try{
            // Null entries are skipped.
            for(Activity activity: list){
                if(activity != null){
                    activity.finish();
                }
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }finally{
            // The process ends even if finishing one of the activities throws.
            System.exit(0);
        }
    }
	
	//多人支付的时候只有一个跳到主界面
	public void addPayViews(Activity activity){
	    payActivitys.add(activity);
	}
	//清空多人支付的Activity
	public void clearPayViews(){
        try{
            for(Activity activity: payActivitys){
                if(activity != null){
                	activity.finish();
                }
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	
	/**
	 * 获取voteMap
	 */
	public Map<Integer, String> getVoteMap() {
		// The live map is returned, so changes made by one caller are visible across the app.
		return voteMap;
	}

	/**
	 * 获取longMap
	 */
	public Map<Integer, String> getLongMap() {
		return longMap;
	}
	
	/**
	 * 获取Activity列表
	 */
	public List<Activity> getList() {
		return list;
	}

	/**
	 * 是否还需要存活
	 */
	public boolean isKill(){
		// True while at least one registered activity is non-null and not finishing; an empty list
		// returns false.
		for(Activity activity: list){
            if(activity != null && !activity.isFinishing()){
                return true;
            }
        }
		return false;
	}
	
	/**
	 * 获取登录状态（setLoginState所设的值）
	 * @return
	 */
	public String getLoginState() {
		if(loginState!=null && !"".equals(loginState)) {
			String state = loginState;
		}
		// The stored value is returned unchanged, including null before setLoginState is first
		// called.
		return loginState;
	}

	/**
	 * 设置登录状态
	 * @param loginState
	 */
	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}
	
	public boolean isUpdateSC() {
		return isUpdateSC;
	}

	/**
	 * 在同步用户收藏的过程中，不允许进行收藏悦读等操作
	 */
	public void setUpdateSC(boolean isUpdateSC) {
		this.isUpdateSC = isUpdateSC;
	}

	/**
     * 初始化一些参数,比如配置图片缓存
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Runs image tasks below normal thread priority, keeps one size per image in memory, names
        // disk-cache files by MD5, serves the newest requests first and caps the disk cache at 60
        // files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .discCacheFileCount(60)
        .build();
        ImageLoader.getInstance().init(config);
    }
}
