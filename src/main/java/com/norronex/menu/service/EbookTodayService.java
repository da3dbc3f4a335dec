/*
 * Backs the screen that shows the newest and past menus and items, choosing what to request and
 * which dialog to show from the application's login state. Each network call runs on a new thread
 * and reports back through the Handler given to the constructor, using message codes 1, 2, 9, 10,
 * 12, 13 and 14; the login callbacks and the success dialog add codes 7, 8 and 11. The purchase
 * dialogs are chained: userBuyDialog opens a day-choice list, then checks the balance, then opens
 * either a confirm dialog that calls buykqnos or balanceDialog. The radio list and the confirm
 * step share the tobuyday, tobuymoney and checked fields. The static CaptureActivity.maganame
 * caches the scan label across dialogs.
 */
package com.norronex.menu.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;
import com.comm.function.SysApplication;
import com.comm.image.ImageUtil;
import com.comm.user.LoginViewUtil;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.norronex.menu.activity.EbookTodayActivity;
import com.norronex.menu.util.MenuInterfaceMethod;
import com.norronex.util.CustomDialog;
import com.milavan.R;
import com.milavan.activity.PayTypeActivity;
import com.zxing.activity.CaptureActivity;
import com.zxing.util.ScanJsonAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * 今日最新Service
 */
public class EbookTodayService {

	/** 上下文对象 */
	private Activity context;
	/** 用户信息接口 */
	private User userutil;
	/** 公共接口解析方法 */
	private MenuInterfaceMethod mim;
	/** 页面更新 handler */
	private Handler handler;
    /** 屏幕分辨率*/
    private DisplayMetrics dm;
    int temp;
    /**
     * Combined balance, recomputed each time the day choice is confirmed, and shown in the confirm
     * text.
     */
    private int wen;
    /**
     * @param context 上下文对象
     * @param handler 页面更新对象
     */
	public EbookTodayService(Activity context,Handler handler) {
		// The Activity hosts every dialog. It also supplies the screen metrics, inflates the
		// layouts, starts other activities and runs UI updates from worker threads.
		this.context = context;
		this.userutil = new User(context);
		this.mim = new MenuInterfaceMethod(context);
		// All worker results and login outcomes are posted to this handler, so it must be bound to
		// the UI thread's looper.
		this.handler = handler;
	}
	
	/**
	 * 用户状态校验方法
	 * @param intent 页面跳转意图
	 * @return 用户类型：1 VIP用户，0 普通登录用户，-1 游客用户
	 */
	public String checkUser(Intent intent) {
		UserObj userobj = userutil.getUserInfo();
		// Stays empty when the login state is neither LOGINON nor LOGINJHON, so callers get a
		// fourth value besides 1, 0 and -1.
		String login = "";
		if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {//登录用户
			if(userobj.isVIP()){//VIP用户
				login = "1";
			}else{//普通登录用户
				login = "0";
			}
		}else if("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())){//游客用户
			login = "-1";
		}
		return login;
	}
	
	/**
	 * 错误提示封面加载
	 * @return 错误提示封面 bitmap数据
	 */
	public Bitmap setErrorImage(int errorKey){
		// The metrics are refreshed on each call, so the size test always uses the current display
		// height.
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		Bitmap bitmap;
		// On short screens the image is scaled to a square whose side is height-300; for example,
		// a height of 400 gives 100x100. Otherwise the drawable is returned at its decoded size. A
		// key other than 1, 2 or 3 yields null on both branches.
		if(height-300<157){
			 if(errorKey == 1 ){
				   Bitmap source= BitmapFactory.decodeResource(context.getResources(), R.drawable.error01);
				   bitmap = ImageUtil.getInstance().resizeImage(source,height-300,height-300);
			 }else if(errorKey == 2){
				   Bitmap source= BitmapFactory.decodeResource(context.getResources(), R.drawable.error02);
				   bitmap = ImageUtil.getInstance().resizeImage(source,height-300,height-300);		
			 }else if(errorKey == 3 ){
				   Bitmap source= BitmapFactory.decodeResource(context.getResources(), R.drawable.error03);
				   bitmap = ImageUtil.getInstance().resizeImage(source,height-300,height-300);
			}else{
				  bitmap = null;
			}
        }else{
          if(errorKey == 1 ){
			  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.error01);
		    }else if(errorKey == 2){
			  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.error02);
		    }else if(errorKey == 3 ){
			  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.error03);
		   }else{
			  bitmap = null;
		   }
        }
		 return bitmap;
	}
	
	/**
	 * 购买窗口提示信息dialog -1
	 */
	public void todayActDialog(){
		// Purchase prompt for guest users. It offers close, scan (CaptureActivity with
		// REQUEST_SCAN, whose result goes back to the Activity) and login through backListener.
		CustomDialog.Builder todaybuilder = new CustomDialog.Builder(context);
		View view = context.getLayoutInflater().inflate(R.layout.today_activation_dialog, null);
		LinearLayout activation_scan = (LinearLayout)view.findViewById(R.id.today_activation_scan);
		Button activation_login = (Button)view.findViewById(R.id.today_activation_login);
		Button activation_close = (Button)view.findViewById(R.id.today_activation_close);
		TextView scanmsgleft = (TextView)view.findViewById(R.id.scanmsgleft);
        // The scan label is fetched only when the cached name is null or empty. The request runs
        // on a worker thread, which fills the label once it returns.
        if(null ==CaptureActivity.maganame || "".equals(CaptureActivity.maganame)){
        	gainScanMsg(scanmsgleft);
        }
		// Shows the current cached value at once, which may still be null or empty; the worker
		// overwrites it once its request finishes.
		scanmsgleft.setText(CaptureActivity.maganame);
		todaybuilder.setTitle("购买窗口").setContentView(view);
		final CustomDialog activationdialog = todaybuilder.create();
		activationdialog.show();
		//取消
		activation_close.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				activationdialog.dismiss();
			}
		});
		//扫描二维码
		activation_scan.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				activationdialog.dismiss();
				Intent intent = new Intent(context, CaptureActivity.class);
				context.startActivityForResult(intent, EbookTodayActivity.REQUEST_SCAN);
			} 
		});
		//登录
		activation_login.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				activationdialog.dismiss();
				// After a successful login into the LOGINON state, backListener posts message 8.
				LoginViewUtil.showLoginView(context, backListener);
			}
		});
	}
	
	/**
	 * 非vip登录  -2
	 */
	public void userBuyDialog(final String kqno,final String userid,final String userKey){
		// Purchase prompt for logged-in non-VIP users. The userid and userKey arguments are
		// carried through the nested dialogs to buykqnos.
		CustomDialog.Builder todaybuilder = new CustomDialog.Builder(context);
		View view = context.getLayoutInflater().inflate(R.layout.today_member_dialog, null);
		LinearLayout todaymemberscan = (LinearLayout)view.findViewById(R.id.today_member_scan);
		Button todaymembervip = (Button)view.findViewById(R.id.today_member_vip);
		Button todaymemberbuy = (Button)view.findViewById(R.id.today_member_buy);
		Button todaymemberclose = (Button)view.findViewById(R.id.today_member_close);
		TextView scanmsgleft = (TextView)view.findViewById(R.id.scanmsgleft);
        if(null ==CaptureActivity.maganame || "".equals(CaptureActivity.maganame)){
        	gainScanMsg(scanmsgleft);
        }
		scanmsgleft.setText(CaptureActivity.maganame);
		todaybuilder.setTitle("购买窗口").setContentView(view);
		final CustomDialog todayDialog = todaybuilder.create();
		todayDialog.show();
		todaymemberclose.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				todayDialog.dismiss();
			}
		});
		todaymemberscan.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				todayDialog.dismiss();
				Intent intent = new Intent(context, CaptureActivity.class);
				context.startActivityForResult(intent, EbookTodayActivity.REQUEST_SCAN);
			} 
		});
		todaymemberbuy.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				todayDialog.dismiss();
				CustomDialog.Builder choseBuilder = new CustomDialog.Builder(context);
				View choseview = context.getLayoutInflater().inflate(R.layout.member_chosebuy_dialog, null);
				Button choseclose = (Button)choseview.findViewById(R.id.member_chosebuy_false);
				Button chosetrue = (Button)choseview.findViewById(R.id.member_chosebuy_true);
				LinearLayout chosell = (LinearLayout)choseview.findViewById(R.id.chosell);
				// One radio button per entry in EbookTodayActivity.days. The days and fees arrays
				// are parallel and are read with the same index.
				final RadioButton rds[] = new RadioButton[EbookTodayActivity.days.length];
				for(int i = 0;i < EbookTodayActivity.days.length;i++){
					LinearLayout choselist = (LinearLayout)context.getLayoutInflater().inflate(R.layout.member_chosebuy_list, null);
					TextView choseday = (TextView)choselist.findViewById(R.id.choseday);
					rds[i] = new RadioButton(context);
					// The index is stored as a string tag so the shared click handler can recover
					// which entry was clicked.
					rds[i].setTag(i+"");
					choselist.addView(rds[i]);
					TextView chosemoney = (TextView)choselist.findViewById(R.id.chosemoney);
					// The first entry is preselected each time the list is built. This resets
					// checked, tobuyday and tobuymoney, so confirming without a click buys days[0]
					// at fees[0].
					if(i == 0){
						rds[0].setChecked(true);
						checked = 0;
						tobuyday = EbookTodayActivity.days[0];
						tobuymoney = EbookTodayActivity.fees[0];
					}
					rds[i].setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {				
							String k = v.getTag().toString();
							// The buttons are not in a RadioGroup, so the previous choice is
							// unchecked by hand. For example, with checked=0, clicking tag "2"
							// unchecks rds[0], sets checked=2 and copies days[2] and fees[2].
							// Clicking the already-checked entry changes nothing.
							if(Integer.valueOf(k) != checked){
								System.out.println("i != checked i != checked i != checked");
								rds[checked].setChecked(false);
								checked = Integer.valueOf(k);
								tobuyday = EbookTodayActivity.days[Integer.valueOf(k)];
								tobuymoney = EbookTodayActivity.fees[Integer.valueOf(k)];
							}
						}
					});
					choseday.setText(EbookTodayActivity.days[i]+"天");
					chosemoney.setText("("+EbookTodayActivity.fees[i]+"文)");		
					chosell.addView(choselist);						
				}

				choseBuilder.setTitle("购买选择").setContentView(choseview);
				final CustomDialog choseDialog = choseBuilder.create();
				choseDialog.show();
				choseclose.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						choseDialog.dismiss();
					}
				});
				chosetrue.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						choseDialog.dismiss();
	                    // tobuyday and tobuymoney are parsed with Integer.valueOf, so the days and
	                    // fees entries must be integer strings.
	                    final int days = Integer.valueOf(tobuyday);
	                    // The balance is the sum of the "money" and "jmoney" values stored under
	                    // "user". For example, 30+20=50 covers a fee of 40 and opens the confirm
	                    // dialog, while a fee of 60 opens balanceDialog.
	                    wen = SharedTools.getInt(context, "user", "money") + SharedTools.getInt(context, "user", "jmoney");
	                    if(wen >= Integer.valueOf(tobuymoney)){
	                    	CustomDialog.Builder buy = new CustomDialog.Builder(context);
	        				View view = context.getLayoutInflater().inflate(R.layout.member_buy_dialog, null);
	        				Button buyfalse = (Button)view.findViewById(R.id.member_buy_false);
	        				Button buytrue = (Button)view.findViewById(R.id.member_buy_true);
	        				TextView buyimg = (TextView)view.findViewById(R.id.member_buy_img);
	        				buyimg.setText("您当前的余额为 "+wen+" 文，购买"+tobuyday+"天 故事会数字版 需付费 "+tobuymoney+" 文.");
	        				buy.setTitle("购买电子期刊").setContentView(view);
	        				final CustomDialog buyDialog = buy.create();
	        				buyDialog.show();
	        				buyfalse.setOnClickListener(new android.view.View.OnClickListener() {
	        					public void onClick(View v) {
	        						buyDialog.dismiss();
	        					}
	        				});
	        				buytrue.setOnClickListener(new android.view.View.OnClickListener() {
	        					public void onClick(View v) {
	        						buyDialog.dismiss();
	        						// days was captured when the choice was confirmed, so later
	        						// radio clicks cannot change the purchase.
	        						buykqnos(days, userid, userKey);
	        					}
	        				});
	                    }else{
	                    	balanceDialog();
	                    }
					}
				});
			}
		});
		todaymembervip.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				todayDialog.dismiss();
				// The VIP button sends the user straight to payment with type "VIP", skipping the
				// day choice.
				Intent intent = new Intent(context,PayTypeActivity.class);
				intent.putExtra("type", "VIP");
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取购买信息
	 */
	public void buyinfo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The result map is posted as message 14.
				final Map<String, Object> resultmap = mim.buyinfo();
				Message m = handler.obtainMessage();
				m.what = 14;
				m.obj = resultmap;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * 购买电子期刊
	 */
	public void buykqnos(final int days,final String userid,final String userKey){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The day count goes to the request as a string, and the returned string is posted
				// as message 13.
				final String userBuyResult = mim.buykqnos(days+"", userid, userKey);
				Message m = handler.obtainMessage();
				m.what = 13;
				m.obj = userBuyResult;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/*
	 * 错误 弹框提示
	 */
	public void showErrorDialog(final String msg){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		View view = context.getLayoutInflater().inflate(R.layout.camera_error_dialog, null);
		TextView msgtv = (TextView)view.findViewById(R.id.camera_error_msg);
		msgtv.setText(msg);
		Button ok = (Button)view.findViewById(R.id.camera_error_ok);
		builder.setTitle("信息提示").setContentView(view);
		final CustomDialog dialog = builder.create();
		dialog.show();
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Only this exact message text makes OK post message 8. Every other message just
				// closes the dialog.
				if ("购买成功！".equals(msg)) {
					// A plain Message works here because handler.sendMessage sets the target.
					Message m = new Message();
					m.what = 8;
					handler.sendMessage(m);
				}
			}
		});
	}
	
	/**
	 * 余额不足提示
	 */
	public void balanceDialog(){
		// Reuses the confirm layout for the low-balance case.
		CustomDialog.Builder buy = new CustomDialog.Builder(context);
		View view = context.getLayoutInflater().inflate(R.layout.member_buy_dialog, null);
		Button buyfalse = (Button)view.findViewById(R.id.member_buy_false);
		Button buytrue = (Button)view.findViewById(R.id.member_buy_true);
		TextView buyimg = (TextView)view.findViewById(R.id.member_buy_img);
		buyimg.setText("您当前的余额不足,请先进行充值后再次进行购买.");
		// The confirm button is relabelled and opens payment with type "CZ" instead of buying.
		buytrue.setText("充值");
		buy.setTitle("购买电子期刊").setContentView(view);
		final CustomDialog buyDialog = buy.create();
		buyDialog.show();
		buyfalse.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				buyDialog.dismiss();
			}
		});
		buytrue.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				buyDialog.dismiss();
				Intent intent = new Intent(context,PayTypeActivity.class);
				intent.putExtra("type", "CZ");
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取扫描信息（工作线程），取回后在UI线程显示到 scanmsgleft
	 */
	public void gainScanMsg(final TextView scanmsgleft){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String HOME = "http://wap.magazine.example/admin/Zine";  
			    	String param ="key=GETTWOCODEINFO";
					String str = HttpUtil.request(context, HOME, param);
					// The label is read from the "maganame" key of the parsed reply and stored in
					// the static field, so later dialogs that find it non-empty skip this request.
					CaptureActivity.maganame = ScanJsonAnalysis.codeInfo(str).get("maganame").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Views may only be touched on the UI thread, so the text is posted back through
				// the Activity.
				context.runOnUiThread(new Runnable() {
					public void run() {
						scanmsgleft.setText(CaptureActivity.maganame);
					}
				});
			}
		}).start();
	}

	/**
	 * 升级用户弹出框
	 */
	public void toVIPdialog(){
		// LOGINON users get the upgrade dialog and LOGINJHON users get the login view with
		// backListenerForVip. Any other state shows nothing.
		if("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())){
			CustomDialog.Builder oldbuilder = new CustomDialog.Builder(context);
			View view = context.getLayoutInflater().inflate(R.layout.member_tovip_dialog, null);
			Button tovipfalse = (Button)view.findViewById(R.id.member_tovip_false);
			Button toviptrue = (Button)view.findViewById(R.id.member_tovip_true);
			TextView tovipimg = (TextView)view.findViewById(R.id.member_tovip_img);
			tovipimg.setText("过往期刊仅对VIP会员开放！");
			oldbuilder.setTitle("升级为VIP会员").setContentView(view);
			final CustomDialog tovipDialog = oldbuilder.create();
			tovipDialog.show();
			tovipfalse.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					tovipDialog.dismiss();
				}
			});
			toviptrue.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					tovipDialog.dismiss();
					Intent oldintent = new Intent(context,PayTypeActivity.class);
					oldintent.putExtra("type", "VIP");
					context.startActivity(oldintent);
				}
			});
		}else if("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())){
			LoginViewUtil.showLoginView(context, backListenerForVip);
		}

	}
	
	/**
	 * 初始化阅读天数
	 */
	public void gainreaddays(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The user info is read on the worker thread at run time, not when the method is
				// called.
				UserObj userobj = userutil.getUserInfo();
				String str = "";
				if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					str = mim.readResidue(userobj.userKey, userobj.userID);
				} else if ("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					// Guests send their key with an empty user ID.
					str = mim.readResidue(userobj.userKey, "");
				}
				// The result is posted as message 9. It is an empty string when the login state
				// matches neither case.
				Message m = handler.obtainMessage();
				m.what = 9;
				m.obj = str;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * 加载阅读数据
	 */
	public void oldloadItem(final String cid,final String userid,final String userkey,final String kqno){
		new Thread(new Runnable() {
			public void run() {
				// The user ID and key sent come from the stored user info at run time; the userid
				// and userkey arguments are not read.
				UserObj userobj = userutil.getUserInfo();
				String str = "";
				if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					str = mim.showItem(cid, userobj.userID, kqno,
							userobj.userKey);
				} else if ("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					str = mim.showItem(cid, "", kqno,
							userobj.userKey);
				}
				Message m = handler.obtainMessage();
				// Sends the same request as loadItem but posts message 12 instead of 10, so the
				// handler can tell the past-issue load from the current one.
				m.what = 12;
				m.obj = str;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * 加载阅读数据
	 */
	public void loadItem(final String cid,final String userid,final String userkey,final String kqno){
		new Thread(new Runnable() {
			public void run() {
				UserObj userobj = userutil.getUserInfo();
				String str = "";
				if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					str = mim.showItem(cid, userobj.userID, kqno,
							userobj.userKey);
				} else if ("LOGINJHON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					str = mim.showItem(cid, "", kqno,
							userobj.userKey);
				}
				Message m = handler.obtainMessage();
				// The item text is posted as message 10, or an empty string when the login state
				// matches neither case.
				m.what = 10;
				m.obj = str;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 加载今日最新菜单数据
	 */
	public void loadMenu(){
		new Thread(new Runnable() {
			public void run() {
				// The message is obtained from the handler, so sendToTarget delivers it there.
				Message msg = handler.obtainMessage();
				// An empty time argument requests the newest menu, and the result is posted as
				// message 1.
				HashMap<String, Object> resultmap = mim.gainMenu("");
				msg.what = 1;
				msg.obj = resultmap;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 加载往期菜单数据
	 */
	public void loadOldMenu(final String oldtime){
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				// Same menu request keyed by the given past time, posted as message 2 so the
				// handler can tell it from the newest menu.
				HashMap<String, Object> resultmap = mim.gainMenu(oldtime);
				msg.obj = resultmap;
				msg.what = 2;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * 登录完毕回调方法
	 */
	LoginViewUtil.LoginBackListener backListener = new LoginViewUtil.LoginBackListener() {
		
		// Posts message 8 only when login succeeded and the state is now LOGINON.
		public void loginResult(String result) {
			if("LOGINSUCC".equals(result)){
				if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					Message m = handler.obtainMessage();
					m.what = 8;
					handler.sendMessage(m);
				}
			}
		}
	};
	
	/**
	 * 登录完毕回调方法
	 */
	LoginViewUtil.LoginBackListener backListenerForVip = new LoginViewUtil.LoginBackListener() {
		
		// After a successful login into LOGINON, posts 7 for a VIP user and 11 otherwise. Any
		// other result posts nothing.
		public void loginResult(String result) {
			if("LOGINSUCC".equals(result)){
				UserObj userobj = userutil.getUserInfo();
				if ("LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
					if(userobj.isVIP()){
						Message m = handler.obtainMessage();
						m.what = 7;
						handler.sendMessage(m);
					}else{
						Message m = handler.obtainMessage();
						m.what = 11;
						handler.sendMessage(m);
					}
				}
			}
		}
	};
	/**
	 * State shared between the radio click handlers and the confirm step. checked starts at -1 but
	 * is set to 0 whenever the choice list is built.
	 */
	String tobuyday="0",tobuymoney="0";int checked = -1;
}
