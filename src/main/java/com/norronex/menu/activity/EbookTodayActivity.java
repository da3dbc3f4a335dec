/*
 * Shows the members' current issue: a catalog grouped by column, and one article at a time on the
 * same screen, plus past issues, sharing, voting, comments, and reading days bought or redeemed by
 * scan. Network work runs in EbookTodayService or in threads started here, and every result comes
 * back as a handler message code, so all view changes happen on the main thread. State lives in
 * kqno, isOld, oldkqno, curCid, item and pendingCid; pendingCid remembers an article refused for
 * lack of rights so that refresh() can reopen it after login or purchase.
 */
package com.norronex.menu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.discuss.Comment;
import com.comm.file.HttpUtil;
import com.comm.function.SysApplication;
import com.comm.function.Util;
import com.comm.image.ImageUtil;
import com.comm.user.User;
import com.comm.user.UserObj;
import com.comm.widget.WidgetTools;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;
import com.milavan.activity.MoreCommentActivity;
import com.milavan.activity.ShowArticleImg;
import com.norronex.article.activity.EbookCommentActivity;
import com.norronex.article.entity.Item;
import com.norronex.menu.service.EbookTodayService;
import com.norronex.menu.util.MenuJsonAnalysis;
import com.norronex.more.activity.EbookMoreActivity;
import com.norronex.old.activity.EbookOldActivity;
import com.norronex.share.activity.EbookRenRenActivity;
import com.norronex.share.activity.EbookSinaActivity;
import com.norronex.share.activity.EbookTengXunActivity;
import com.norronex.util.CustomDialog;
import com.zxing.util.ScanJsonAnalysis;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员专区：今日最新（按栏目显示期刊目录，点击文章显示正文），可进入往期、更多、分享、评论。
 * 目录、文章、阅读天数、购买都由EbookTodayService在工作线程完成，结果经handler回到本页。
 */
public class EbookTodayActivity extends Activity {

	/** 目录请求状态：0 正常，1 连接超时，2 网络异常，3 服务器错误（MenuInterfaceMethod写入） */
	public static int errorkey = 0;
	/** 可购买的阅读天数（与fees一一对应） */
	public static String[] days = new String[0];
	/** 对应的价格（文） */
	public static String[] fees = new String[0];

	/** 扫码页的请求码（EbookTodayService以它启动扫码页） */
	public static final int REQUEST_SCAN = 1;
	/** 往期页的请求码 */
	private static final int REQUEST_OLD = 2;
	/** 评论页的请求码 */
	private static final int REQUEST_COMMENT = 3;
	/** 往期页：选中某期 */
	public static final int RESULT_OLD_KQNO = 273;
	/** 往期页：返回今日 */
	public static final int RESULT_OLD_TODAY = 546;
	/** 扫码兑换结果 */
	private static final int SCAN_RESULT = 20;
	/** 文章图片加载完毕 */
	private static final int PIC_LOADED = 21;
	/** 顶/踩结果 */
	private static final int VOTE_RESULT = 22;

	private EbookTodayService service;
	/**
	 * Created in onCreate before the service, which is given it; every worker thread here and in
	 * the service posts its result to it.
	 */
	private Handler handler;
	private Dialog dialog;
	private User userutil;
	private Comment comment;

	private LinearLayout todayRoot;
	private TextView todayTitle;
	private TextView todayDays;
	private Button backBtn, moreBtn, oldBtn, shareBtn;
	private ScrollView menuScroll;
	private LinearLayout menuLay;
	private ScrollView itemScroll;
	private LinearLayout errorLay;
	private ImageView errorImg;
	private TextView errorMsg;
	private TextView itemTitle, itemInfo, itemContent;
	private ImageView itemPic;
	private Button goodBtn, badBtn, itemShareBtn, commentBtn, moreCommentBtn, menuBtn;

	/** 当前显示的目录 */
	private HashMap<String, Object> menumap;
	/** 当前期号 */
	private String kqno = "";
	/** 目录分享地址 */
	private String dirshareurl = "";
	/** 当前是否为往期 */
	private boolean isOld = false;
	/** 往期期号（数字） */
	private String oldkqno = "";
	/** 当前文章 */
	private String curCid;
	/**
	 * Last article shown with backcode 0; it stays set after returning to the catalog, and voting
	 * and sharing read it.
	 */
	private Item item;
	/** 无阅读权限而未打开的文章，登录或购买成功后重新打开 */
	private String pendingCid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.ebook_today);
		findview();

		userutil = new User(this);
		comment = new Comment(getApplicationContext());
		dialog = WidgetTools.createLoadingDialog(this, "正在加载信息...");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 1 to 14 come from EbookTodayService; SCAN_RESULT, PIC_LOADED and
				// VOTE_RESULT are posted by this class's own threads.
				switch (msg.what) {
				case 1:// 今日目录
				case 2:// 往期目录
					closeDialog();
					// isOld is decided before showMenu runs, because showMenu uses it for the
					// title and to decide whether oldkqno is cleared.
					isOld = msg.what == 2;
					showMenu((HashMap<String, Object>) msg.obj);
					break;
				case 7:// 登录后为VIP：进入往期
					openOld();
					break;
				case 11:// 登录后非VIP：提示升级
					service.toVIPdialog();
					break;
				case 8:// 登录或购买成功后刷新
					refresh();
					break;
				case 9:// 剩余阅读天数
					showDays((String) msg.obj);
					break;
				case 10:// 今日文章
				case 12:// 往期文章
					closeDialog();
					// Message 12 marks a past-issue article, which changes how a refusal is
					// handled in showItem.
					showItem(MenuJsonAnalysis.itemInfo((String) msg.obj), msg.what == 12);
					break;
				case 13:// 购买阅读天数结果
					buyResult((String) msg.obj);
					break;
				case 14:// 价格列表
					fillBuyInfo((Map<String, Object>) msg.obj);
					break;
				case SCAN_RESULT:
					closeDialog();
					scanResult((String) msg.obj);
					break;
				case PIC_LOADED:
					Object[] pic = (Object[]) msg.obj;
					// Drops a picture that finished after another article was opened: the cid sent
					// with it must still equal curCid, and a null drawable means loading failed.
					if (pic[0].equals(curCid) && pic[1] != null) {
						itemPic.setImageDrawable((Drawable) pic[1]);
						itemPic.setVisibility(View.VISIBLE);
					}
					break;
				case VOTE_RESULT:
					voteResult(msg.arg1, msg.arg2 == 1, (String) msg.obj);
					break;
				}
			}
		};
		service = new EbookTodayService(this, handler);
		listener();

		// Three requests start together; the loading dialog is closed by the catalog reply, not by
		// the days or price replies.
		dialog.show();
		service.loadMenu();
		service.gainreaddays();
		service.buyinfo();
	}

	// 查找控件
	private void findview() {
		todayRoot = (LinearLayout) findViewById(R.id.today_root);
		todayTitle = (TextView) findViewById(R.id.today_title);
		todayDays = (TextView) findViewById(R.id.today_days);
		backBtn = (Button) findViewById(R.id.today_back);
		moreBtn = (Button) findViewById(R.id.today_more);
		oldBtn = (Button) findViewById(R.id.today_old);
		shareBtn = (Button) findViewById(R.id.today_share);
		menuScroll = (ScrollView) findViewById(R.id.today_menu_scroll);
		menuLay = (LinearLayout) findViewById(R.id.today_menu);
		itemScroll = (ScrollView) findViewById(R.id.today_item_scroll);
		errorLay = (LinearLayout) findViewById(R.id.today_error);
		errorImg = (ImageView) findViewById(R.id.today_error_img);
		errorMsg = (TextView) findViewById(R.id.today_error_msg);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemInfo = (TextView) findViewById(R.id.item_info);
		itemContent = (TextView) findViewById(R.id.item_content);
		itemPic = (ImageView) findViewById(R.id.item_pic);
		goodBtn = (Button) findViewById(R.id.item_good);
		badBtn = (Button) findViewById(R.id.item_bad);
		itemShareBtn = (Button) findViewById(R.id.item_share);
		commentBtn = (Button) findViewById(R.id.item_comment);
		moreCommentBtn = (Button) findViewById(R.id.item_morecomment);
		menuBtn = (Button) findViewById(R.id.item_menu);
	}

	// 按钮事件
	private void listener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back steps from article to catalog before leaving, matching onKeyDown.
				if (itemScroll.getVisibility() == View.VISIBLE) {
					showMenuPage();
				} else {
					finish();
				}
			}
		});
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenuPage();
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(EbookTodayActivity.this, EbookMoreActivity.class));
			}
		});
		// 往期仅对VIP开放
		oldBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Branches on checkUser: "1" opens past issues, "" asks for login, any other value
				// gets the upgrade prompt.
				String type = service.checkUser(getIntent());
				if ("1".equals(type)) {
					openOld();
				} else if ("".equals(type)) {
					service.todayActDialog();
				} else {
					service.toVIPdialog();
				}
			}
		});
		// 分享本期目录
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareDialog("1", "dirshareurl", dirshareurl);
			}
		});
		// 分享本篇文章
		itemShareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before any article has been opened, item is null and an empty address is passed
				// on.
				shareDialog("0", "cshareurl", item == null ? "" : item.getCshareurl());
			}
		});
		goodBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vote(1);
			}
		});
		badBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vote(2);
			}
		});
		commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EbookTodayActivity.this, EbookCommentActivity.class);
				intent.putExtra("cid", curCid);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		moreCommentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EbookTodayActivity.this, MoreCommentActivity.class);
				intent.putExtra("cid", curCid);
				intent.putExtra("falg", "1");
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		// 查看大图
		itemPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					String url = item.getPicurl();
					// Falls back to picurlsl when no full-size address is given.
					if (url == null || "".equals(url)) {
						url = item.getPicurlsl();
					}
					Intent intent = new Intent(EbookTodayActivity.this, ShowArticleImg.class);
					intent.putExtra("picurl", url);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 显示目录
	 */
	private void showMenu(HashMap<String, Object> map) {
		if (map == null) {
			showError();
			return;
		}
		menumap = map;
		// Missing keys become "", so formatKqno and sharing never receive null.
		kqno = map.get("kqno") == null ? "" : map.get("kqno").toString();
		dirshareurl = map.get("dirshareurl") == null ? "" : map.get("dirshareurl").toString();
		// Only a today catalog clears oldkqno; a past one keeps it so refresh() can reload the
		// same issue.
		if (!isOld) {
			oldkqno = "";
		}
		todayTitle.setText((isOld ? "往期 " : "今日最新 ") + formatKqno(kqno));
		buildMenu();
		showMenuPage();
		menuScroll.scrollTo(0, 0);
	}

	/**
	 * 按栏目生成目录（栏目名 + 文章标题）
	 */
	private void buildMenu() {
		// Also run on every onResume so colors follow a day/night change; with no catalog yet it
		// only empties the list.
		menuLay.removeAllViews();
		if (menumap == null) {
			return;
		}
		boolean night = EbookMoreActivity.isNight;
		int textColor = getResources().getColor(night ? R.color.white : R.color.black);
		// Expected shape: catalog is a list of columns, each with columname and a columart list of
		// articles holding ml_title, ml_intro and cid; any other type here throws
		// ClassCastException.
		List<Map<String, Object>> catalog = (List<Map<String, Object>>) menumap.get("catalog");
		if (catalog == null || catalog.size() == 0) {
			TextView empty = new TextView(this);
			empty.setText("本期暂无内容");
			empty.setTextColor(textColor);
			empty.setTextSize(16);
			empty.setPadding(10, 20, 10, 20);
			menuLay.addView(empty);
			return;
		}
		for (Map<String, Object> column : catalog) {
			View columnView = getLayoutInflater().inflate(R.layout.ebook_today_column, null);
			TextView columnName = (TextView) columnView.findViewById(R.id.today_column_name);
			LinearLayout arts = (LinearLayout) columnView.findViewById(R.id.today_column_arts);
			columnName.setText(String.valueOf(column.get("columname")));
			columnName.setBackgroundColor(night ? Color.DKGRAY : Color.LTGRAY);
			columnName.setTextColor(textColor);
			List<Map<String, Object>> columart = (List<Map<String, Object>>) column.get("columart");
			if (columart != null) {
				for (Map<String, Object> art : columart) {
					View artView = getLayoutInflater().inflate(R.layout.ebook_today_art, null);
					TextView title = (TextView) artView.findViewById(R.id.today_art_title);
					TextView intro = (TextView) artView.findViewById(R.id.today_art_intro);
					title.setText(String.valueOf(art.get("ml_title")));
					title.setTextColor(textColor);
					String introText = art.get("ml_intro") == null ? "" : art.get("ml_intro").toString();
					// The literal text "null" is treated like an empty intro, so the intro line is
					// hidden.
					if ("".equals(introText) || "null".equals(introText)) {
						intro.setVisibility(View.GONE);
					} else {
						intro.setText(introText);
					}
					// Copied into a final local so each row's click opens its own article.
					final String cid = String.valueOf(art.get("cid"));
					artView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							openItem(cid);
						}
					});
					arts.addView(artView);
				}
			}
			menuLay.addView(columnView);
		}
	}

	/**
	 * 目录加载失败：按errorkey显示错误图片
	 */
	private void showError() {
		// errorkey is the static written by the catalog request; e.g. 2 picks the network-error
		// text below, and 0 or any unknown value shows the no-content text.
		Bitmap bitmap = service.setErrorImage(errorkey);
		if (bitmap != null) {
			errorImg.setImageBitmap(bitmap);
			errorImg.setVisibility(View.VISIBLE);
		} else {
			errorImg.setVisibility(View.GONE);
		}
		if (errorkey == 1) {
			errorMsg.setText("网络连接超时，请稍后再试");
		} else if (errorkey == 2) {
			errorMsg.setText("网络异常，请检查网络连接");
		} else if (errorkey == 3) {
			errorMsg.setText("服务器繁忙，请稍后再试");
		} else {
			errorMsg.setText("暂无期刊内容");
		}
		menuScroll.setVisibility(View.GONE);
		itemScroll.setVisibility(View.GONE);
		errorLay.setVisibility(View.VISIBLE);
	}

	private void showMenuPage() {
		itemScroll.setVisibility(View.GONE);
		errorLay.setVisibility(View.GONE);
		menuScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载文章
	 */
	private void openItem(String cid) {
		// curCid is set before the request so later picture and vote results can be matched
		// against it.
		curCid = cid;
		UserObj userobj = userutil.getUserInfo();
		// With no saved user, empty strings rather than null are sent for uid and ukey.
		String uid = userobj == null ? "" : userobj.userID;
		String ukey = userobj == null ? "" : userobj.userKey;
		dialog.show();
		// isOld picks the past-issue request; both use kqno from the catalog last shown.
		if (isOld) {
			service.oldloadItem(cid, uid, ukey, kqno);
		} else {
			service.loadItem(cid, uid, ukey, kqno);
		}
	}

	/**
	 * 显示文章；backcode：0 可阅读，1 无阅读权限，其它 文章不存在
	 */
	private void showItem(Item it, boolean old) {
		// Example: backcode "1" on a past issue with a logged-in user shows the upgrade prompt,
		// while on today's issue type "0" offers to buy days for kqno.
		String backcode = it.getBackcode();
		if ("0".equals(backcode)) {
			pendingCid = null;
			item = it;
			itemTitle.setText(it.getBtitle());
			itemInfo.setText("作者：" + it.getAuthor() + "    " + it.getAdate());
			itemContent.setText(it.getContent());
			goodBtn.setText("顶(" + Util.toInt(it.getGood()) + ")");
			badBtn.setText("踩(" + Util.toInt(it.getBad()) + ")");
			goodBtn.setEnabled(true);
			badBtn.setEnabled(true);
			// The old picture is cleared first so the previous article's image never shows while
			// the new one loads.
			itemPic.setImageDrawable(null);
			itemPic.setVisibility(View.GONE);
			// The thumbnail is preferred; the full image is used only when no thumbnail address
			// exists.
			loadPic(curCid, it.getPicurlsl() == null || "".equals(it.getPicurlsl()) ? it.getPicurl() : it.getPicurlsl());
			itemColor();
			menuScroll.setVisibility(View.GONE);
			errorLay.setVisibility(View.GONE);
			itemScroll.setVisibility(View.VISIBLE);
			itemScroll.scrollTo(0, 0);
			return;
		}
		String type = service.checkUser(getIntent());
		if (backcode == null || "".equals(backcode)) {
			// 未取得数据：没有登录状态时先登录，否则为网络问题
			if ("".equals(type)) {
				pendingCid = curCid;
				service.todayActDialog();
			} else {
				WidgetTools.showToastShort(this, "文章加载失败，请稍后再试");
			}
		} else if ("1".equals(backcode)) {
			// Remembered so refresh() reopens this article once login or purchase succeeds.
			pendingCid = curCid;
			// No login ("") and type "-1" both go to the login dialog first.
			if ("".equals(type) || "-1".equals(type)) {
				service.todayActDialog();
			} else if (old) {
				service.toVIPdialog();
			} else if ("0".equals(type)) {
				UserObj userobj = userutil.getUserInfo();
				service.userBuyDialog(kqno, userobj.userID, userobj.userKey);
			} else {
				WidgetTools.showToastShort(this, "暂无阅读权限");
			}
		} else {
			WidgetTools.showToastShort(this, "文章不存在");
		}
	}

	/**
	 * 在工作线程加载文章图片
	 */
	private void loadPic(final String cid, final String url) {
		// The literal text "null" also counts as no picture, and no thread is started.
		if (url == null || "".equals(url) || "null".equals(url)) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Drawable d = null;
				try {
					d = ImageUtil.getInstance().loadImageFromUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message m = handler.obtainMessage();
				m.what = PIC_LOADED;
				// The cid travels with the drawable so the handler can ignore a stale result.
				m.obj = new Object[] { cid, d };
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 顶(1)/踩(2)
	 */
	private void vote(final int type) {
		if (curCid == null) {
			return;
		}
		// Captured now so that voteResult can discard a reply that belongs to an earlier article.
		final String cid = curCid;
		// Both buttons stay disabled after a successful vote; they come back on failure or when an
		// article is shown again.
		goodBtn.setEnabled(false);
		badBtn.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				Message m = handler.obtainMessage();
				m.what = VOTE_RESULT;
				m.arg1 = type;
				m.obj = cid;
				try {
					if (type == 1) {
						comment.tuijian(cid);
					} else {
						comment.paizhuan(cid);
					}
					// arg2 carries the outcome: 1 if tuijian or paizhuan returned, 0 if it threw.
					m.arg2 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					m.arg2 = 0;
				}
				handler.sendMessage(m);
			}
		}).start();
	}

	private void voteResult(int type, boolean ok, String cid) {
		// Ignores results for an article no longer on screen.
		if (item == null || !cid.equals(curCid)) {
			return;
		}
		if (!ok) {
			goodBtn.setEnabled(true);
			badBtn.setEnabled(true);
			WidgetTools.showToastShort(this, "网络异常，请稍后再试");
			return;
		}
		// 每篇文章每次打开只能顶或踩一次
		if (type == 1) {
			// The count is read through Util.toInt, raised by one and stored back as text, and the
			// button label is rebuilt from it.
			item.setGood((Util.toInt(item.getGood()) + 1) + "");
			goodBtn.setText("顶(" + item.getGood() + ")");
		} else {
			item.setBad((Util.toInt(item.getBad()) + 1) + "");
			badBtn.setText("踩(" + item.getBad() + ")");
		}
	}

	/**
	 * 分享方式选择：falg "1" 目录（dirshareurl），"0" 文章（cshareurl）
	 */
	private void shareDialog(final String falg, final String key, final String url) {
		// key names the extra that carries url, so one dialog serves both catalog and article
		// sharing.
		View view = getLayoutInflater().inflate(R.layout.ebook_today_share, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("分享到").setContentView(view).setNegativeButton("取消", null);
		final CustomDialog shareDialog = builder.create();
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				shareDialog.dismiss();
				Class<?> cls;
				switch (v.getId()) {
				case R.id.share_sina:
					cls = EbookSinaActivity.class;
					break;
				case R.id.share_tengxun:
					cls = EbookTengXunActivity.class;
					break;
				// Any button other than the first two, the third one included, leads here.
				default:
					cls = EbookRenRenActivity.class;
					break;
				}
				// Only catalog shares capture the screen, and the file is written before the share
				// screen starts so it can be read there.
				if ("1".equals(falg)) {
					saveScreen();
				}
				Intent intent = new Intent(EbookTodayActivity.this, cls);
				intent.putExtra("falg", falg);
				intent.putExtra(key, url);
				startActivity(intent);
			}
		};
		view.findViewById(R.id.share_sina).setOnClickListener(click);
		view.findViewById(R.id.share_tengxun).setOnClickListener(click);
		view.findViewById(R.id.share_renren).setOnClickListener(click);
		shareDialog.show();
	}

	/**
	 * 目录分享附带本页截屏：新浪、腾讯分享页读取 files/screenPic.png
	 */
	private void saveScreen() {
		try {
			View root = getWindow().getDecorView();
			// Uses the decor view's current size; a zero width or height makes createBitmap throw,
			// which is only logged.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
			root.draw(new Canvas(shot));
			FileOutputStream out = openFileOutput("screenPic.png", MODE_PRIVATE);
			// The file is private to the app and replaced on each share; PNG ignores the quality
			// value.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openOld() {
		startActivityForResult(new Intent(this, EbookOldActivity.class), REQUEST_OLD);
	}

	/**
	 * 登录或购买成功后：刷新阅读天数，重新打开未能阅读的文章，否则重新加载目录
	 */
	private void refresh() {
		service.gainreaddays();
		// A refused article takes priority over reloading the catalog.
		if (pendingCid != null) {
			openItem(pendingCid);
		} else {
			dialog.show();
			if (isOld) {
				// oldkqno holds the digits-only issue number kept from the past-issue picker.
				service.loadOldMenu(oldkqno);
			} else {
				service.loadMenu();
			}
		}
	}

	private void showDays(String str) {
		String d = MenuJsonAnalysis.readdays(str);
		// An empty result clears the label instead of showing a zero count.
		if ("".equals(d)) {
			todayDays.setText("");
		} else {
			todayDays.setText("剩余阅读天数：" + d + "天");
		}
	}

	/**
	 * 购买阅读天数结果：0 成功，1 余额不足，其它 失败
	 */
	private void buyResult(String code) {
		if ("0".equals(code)) {
			service.showErrorDialog("购买成功！");
		} else if ("1".equals(code)) {
			service.balanceDialog();
		} else {
			service.showErrorDialog("购买失败，请稍后再试！");
		}
	}

	private void fillBuyInfo(Map<String, Object> map) {
		if (map == null) {
			return;
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("buyinfolist");
		if (list == null) {
			return;
		}
		// Built in locals first, so a missing day or fee key throws before the current arrays are
		// replaced.
		String[] d = new String[list.size()];
		String[] f = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			d[i] = list.get(i).get("day").toString();
			f[i] = list.get(i).get("fee").toString();
		}
		fees = f;
		days = d;
	}

	/**
	 * 扫码兑换阅读天数
	 */
	private void redeem(final String code) {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				String result = "";
				try {
					UserObj userobj = userutil.getUserInfo();
					String uid = userobj == null ? "" : userobj.userID;
					String ukey = userobj == null ? "" : userobj.userKey;
					// Each value is URL-encoded so a code containing & or = cannot break the
					// query.
					String param = "key=SCANCODE&code=" + URLEncoder.encode(code, "UTF-8")
							+ "&userID=" + URLEncoder.encode(uid, "UTF-8")
							+ "&userKey=" + URLEncoder.encode(ukey, "UTF-8");
					String str = HttpUtil.request(EbookTodayActivity.this,
							"http://wap.magazine.example/admin/Zine", param);
					// Any exception leaves result as "", which scanResult reports as a general
					// failure.
					result = ScanJsonAnalysis.codeResult(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message m = handler.obtainMessage();
				m.what = SCAN_RESULT;
				m.obj = result;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * 兑换结果：0 成功，1 无效码，2 已使用，3 未登录
	 */
	private void scanResult(String code) {
		if ("0".equals(code)) {
			WidgetTools.showToastShort(this, "兑换成功，阅读天数已增加");
			service.gainreaddays();
		} else if ("1".equals(code)) {
			WidgetTools.showToastShort(this, "无效的二维码");
		} else if ("2".equals(code)) {
			WidgetTools.showToastShort(this, "该二维码已被使用");
		} else if ("3".equals(code)) {
			WidgetTools.showToastShort(this, "请先登录后再扫描");
		} else {
			WidgetTools.showToastShort(this, "兑换失败，请检查网络后重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan replies are matched by request code; past-issue replies are recognised by their
		// result code alone.
		if (requestCode == REQUEST_SCAN) {
			if (data != null) {
				String code = data.getStringExtra("result");
				if (code != null && !"".equals(code)) {
					redeem(code);
				}
			}
		} else if (resultCode == RESULT_OLD_KQNO && data != null) {
			// 往期页返回的是显示的日期文字（yyyy年MM月dd日），只取其中的数字
			String menukqno = data.getStringExtra("menukqno");
			if (menukqno != null) {
				// Strips everything but digits, so a label of year, month and day numbers with 年,
				// 月 and 日 between them becomes the eight digits alone.
				oldkqno = menukqno.replaceAll("[^0-9]", "");
				dialog.show();
				service.loadOldMenu(oldkqno);
			}
		} else if (resultCode == RESULT_OLD_TODAY) {
			dialog.show();
			service.loadMenu();
		}
	}

	/**
	 * yyyyMMdd → yyyy年MM月dd日
	 */
	private String formatKqno(String no) {
		// Example: 12345678 becomes 1234年56月78日; longer digit strings keep all extra digits in the
		// day part, and short or non-digit values are shown unchanged.
		if (no != null && no.length() >= 8 && no.matches("[0-9]+")) {
			return no.substring(0, 4) + "年" + no.substring(4, 6) + "月" + no.substring(6) + "日";
		}
		return no == null ? "" : no;
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 文章页按日夜模式着色
	 */
	private void itemColor() {
		int textColor = getResources().getColor(EbookMoreActivity.isNight ? R.color.white : R.color.black);
		itemTitle.setTextColor(textColor);
		itemContent.setTextColor(textColor);
	}

	private void night() {
		todayRoot.setBackgroundColor(getResources().getColor(R.color.black));
		todayDays.setTextColor(getResources().getColor(R.color.white));
	}

	private void day() {
		todayRoot.setBackgroundColor(getResources().getColor(R.color.white));
		todayDays.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 文章页按返回键回到目录
		if (keyCode == KeyEvent.KEYCODE_BACK && itemScroll.getVisibility() == View.VISIBLE) {
			showMenuPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobileProbe.onPause in onPause.
		MobileProbe.onResume(this);
		// 从“更多”返回时日夜模式可能已改变
		if (EbookMoreActivity.isNight) {
			night();
		} else {
			day();
		}
		// The catalog rows are rebuilt because their colors are fixed when the rows are made.
		buildMenu();
		itemColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for EasyTracker.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
