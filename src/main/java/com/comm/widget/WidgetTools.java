/*
 * Static helpers that build the app's dialogs, toasts and small views. They cover loading dialogs,
 * a bookmark delete menu and its confirmation, a font size picker, an exit prompt and an about
 * box. The bookmark menu opens a confirmation that deletes through StoryBiz and reports back
 * through BackListener. Most dialog builders inflate a layout, take one inner LinearLayout out of
 * it and make that the dialog's full-size content view. The font picker's seek bar listener and
 * confirm button share the static font field, so the saved value is whatever the last drag settled
 * on. Two WebView helpers attach a JavaScript bridge only for a given host and read the previous
 * history entry.
 */
package com.comm.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.file.SharedTools;
import com.comm.function.AppMessage;
import com.comm.function.DetectionVersion;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.milavan.R;
import com.milavan.biz.BackListener;
import com.milavan.biz.StoryBiz;
import com.milavan.custom.CustomPromptDialog;

public class WidgetTools {
	/** 设置字体大小值 **/
	private static int font = 25;

	/**
	 * Builds but does not show the dialog; the caller shows and dismisses it, as
	 * EbookCommentActivity does around its post. A null or empty msg falls back to the default
	 * text.
	 */
	public static Dialog createLoadingDialog(final Context context, String msg) {
		if ("".equals(msg) || msg == null) {
			msg = "正在努力为您加载";
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.load_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.Theme_Custom_dialog);// 创建自定义样式dialog

		// Only the inner dialog_view layout becomes the content, stretched to fill the dialog.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * Same as the other overload but without text, using custom_load_dialog and the noback dialog
	 * style.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.custom_load_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loading_img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context,
				R.style.Theme_Custom_noback_dialog);// 创建自定义样式dialog

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * Two-choice menu. The first entry confirms deleting the single mark id, and the second
	 * confirms clearing all marks of bid. Each choice closes this menu before its confirmation
	 * opens.
	 */
	public static Dialog createMarkDialog(final Context context, final int id,
			final int bid, final BackListener backListener) {
		final Dialog loadingDialog = new Dialog(context,
				R.style.Theme_Custom_dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.story_mark_del, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		TextView txtDel = (TextView) v.findViewById(R.id.story_mark_del);
		TextView txtDelAll = (TextView) v.findViewById(R.id.story_mark_delAll);
		txtDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadingDialog.dismiss();
				// Passing -1 as bid makes the confirmation delete only by id.
				confirmMarkDialog(context, "确定要删除该书签吗", id, -1, backListener);
			}
		});
		txtDelAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadingDialog.dismiss();
				// Passing -1 as id makes the confirmation skip to the bid branch.
				confirmMarkDialog(context, "确定要清空全部书签吗", -1, bid, backListener);
			}
		});
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * On the left button a positive id wins over bid. When neither is positive nothing is deleted
	 * and backListener is not called, but the dialog still closes. backListener must not be null
	 * when a delete happens.
	 */
	public static void confirmMarkDialog(final Context context, String msg,
			final int id, final int bid, final BackListener backListener) {
		final StoryBiz biz = StoryBiz.getInstance(context);
		final CustomPromptDialog dialog = new CustomPromptDialog(context, msg);
		View.OnClickListener leftOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id > 0) {
					biz.delMark(id);
					// delsucc and delallsucc tell the listener which kind of delete finished.
					backListener.refreshActivity("delsucc");
				} else if (bid > 0) {
					biz.delAllMark(bid);
					backListener.refreshActivity("delallsucc");
				}
				dialog.dismiss();
			}
		};
		View.OnClickListener rightOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.setLeftOnclickListener("确定", leftOnclickListener);
		dialog.setRightOnclickListener("取消", rightOnclickListener);
		dialog.show();
	}

	/** JS接口 name 只对与 host 同一站点的页面开放：url 在该站点时加上 bridge，否则收回 */
	public static void setBridge(WebView webView, Object bridge, String name, String host, String url) {
		// Uri.parse gives a null host for a url without one, and equalsIgnoreCase(null) is false,
		// so such pages lose the bridge. host itself must not be null. Removing the bridge for
		// every other host keeps it from staying attached after navigating away.
		if (host.equalsIgnoreCase(Uri.parse(url).getHost())) {
			webView.addJavascriptInterface(bridge, name);
		} else {
			webView.removeJavascriptInterface(name);
		}
	}

	/** Back 将回到的页面地址（webView.canGoBack() 为真时） */
	public static String backUrl(WebView webView) {
		// Takes a snapshot of the history and reads the entry just before the current one. With no
		// earlier entry the index would be -1, which is why canGoBack must be true first.
		WebBackForwardList list = webView.copyBackForwardList();
		return list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
	}

	/**
	 * The short and long toasts both use CustomToast and differ only in duration.
	 */
	public static void showToastShort(Context context, String msg) {
		CustomToast toast = new CustomToast(context, msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastLong(Context context, String msg) {
		CustomToast toast = new CustomToast(context, msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns a builder rather than a dialog, so the caller creates and shows it. The seek bar
	 * runs from 0 to 20, and each allowed size sits on a multiple of 5.
	 */
	public static AlertDialog.Builder createSetFontSizeDialog(
			final Context context, final BackListener backListener) {
		// 获取字体大小
		font = SharedTools.getInt(context, "manager", "fontsize");
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.setfont, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.set_size_view);// 加载布局
		final TextView fontsize = (TextView) v.findViewById(R.id.fontsize);
		final TextView labfont = (TextView) v.findViewById(R.id.lab_fontsize);
		SeekBar seekbar = (SeekBar) v.findViewById(R.id.setBar);
		seekbar.setMax(20);
		int sp = 0;
		// A stored size outside the five allowed values leaves the bar at 0, while the label still
		// shows the stored number.
		if (font == 15) {
			sp = 0;
		} else if (font == 20) {
			sp = 5;
		} else if (font == 25) {
			sp = 10;
		} else if (font == 30) {
			sp = 15;
		} else if (font == 40) {
			sp = 20;
		}
		seekbar.setProgress(sp);
		fontsize.setText(font + "");
		SeekBar.OnSeekBarChangeListener Change = new SeekBar.OnSeekBarChangeListener() {
			// 停止拖动时发生的事件
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekProgress = seekBar.getProgress();
				int fontSize = 25;
				// Snaps the release point to a step and its size: 0–3 gives 0/15, 4–7 gives 5/20,
				// 8–12 gives 10/25, 13–17 gives 15/30 and 18–20 gives 20/40. For example, a
				// release at 9 moves the bar to 10 and sets size 25.
				if (seekProgress >= 0 && seekProgress <= 3) {
					seekBar.setProgress(0);
					fontSize = 15;
				} else if (seekProgress > 3 && seekProgress < 8) {
					seekBar.setProgress(5);
					fontSize = 20;
				} else if (seekProgress >= 8 && seekProgress < 13) {
					seekBar.setProgress(10);
					fontSize = 25;
				} else if (seekProgress >= 13 && seekProgress < 18) {
					seekBar.setProgress(15);
					fontSize = 30;
				} else if (seekProgress >= 18) {
					seekBar.setProgress(20);
					fontSize = 40;
				}
				fontsize.setText(fontSize + "");
				// The preview label is resized through Util.convertPX2DIP, so it reflects the
				// chosen size at once.
				labfont.setTextSize(Util.convertPX2DIP(context, fontSize));
				// Kept only in the static field; nothing is persisted until the positive button is
				// pressed.
				font = fontSize;
			}

			// 开始拖动时发生的事件
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// 进度条变化时发生的事件
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Shows the last settled font, not the raw progress, so the number changes only
				// after a release snaps it.
				if (font == 15 || font == 20 || font == 25 || font == 30
						|| font == 40) {
					fontsize.setText(font + "");
				}
				labfont.setTextSize(Util.convertPX2DIP(context, font));
			}

		};
		seekbar.setOnSeekBarChangeListener(Change);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(layout);
		dialog.setTitle("字体设置");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Persists the static font. backListener may be null here.
				SharedTools.save(context, "manager", "fontsize", font);
				if (backListener != null) {
					backListener.refreshActivity("font");
				}
			}
		});
		return dialog;
	}
	
	/** 网络请求错误显示界面 ***/
	public static View createErrorView(Context context,String msg){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.error, null);
		TextView tv = (TextView) view.findViewById(R.id.msg_error);
		tv.setText(msg);
		return view;
	}
	
	/**
	 * Confirm clears the ismaga preference and the login state, exits through SysApplication and
	 * reports the exit to MobileProbe. Cancel only closes the prompt. The context's application
	 * context must be a SysApplication, or the casts fail.
	 */
	public static void showExitDialog(final Context context){
		final CustomPromptDialog dialog = new CustomPromptDialog(context,"确定要退出故事会吗");
		View.OnClickListener leftOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	SharedTools.save(context, "manager", "ismaga", "false");//清除ISMAGA
	        	((SysApplication)context.getApplicationContext()).setLoginState("");//注销
	        	((SysApplication)context.getApplicationContext()).exit();
				MobileProbe.onExit(context);
			}
		};
		View.OnClickListener rightOnclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
		dialog.setLeftOnclickListener("确定", leftOnclickListener);
		dialog.setRightOnclickListener("取消", rightOnclickListener);
		dialog.setTextViewGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/** 关于提示对话框  ***/
	public static Dialog createAboutDialog(Context context) throws Exception{
		final Dialog dialog = new Dialog(context,R.style.Theme_Custom_dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View aboutview = inflater.inflate(R.layout.set_about, null);
		LinearLayout aboutlayout = (LinearLayout) aboutview.findViewById(R.id.setting_about_lay);
		
		TextView tv_email = (TextView) aboutview.findViewById(R.id.set_about_kefu);
		TextView tv_qq = (TextView) aboutview.findViewById(R.id.set_about_qq);
		Button btn = (Button) aboutview.findViewById(R.id.setting_about_btn);
		
		TextView txtversion = (TextView) aboutview.findViewById(R.id.setting_about_version);
		txtversion.setText("当前版本：V "+ DetectionVersion.getInstance(context).getVersionName());
		
		AppMessage appmsg = new AppMessage();
		tv_email.setText(appmsg.getKfEmail(context));
		tv_qq.setText(appmsg.getKfqq(context));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(aboutlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

		return dialog;
	}

}
