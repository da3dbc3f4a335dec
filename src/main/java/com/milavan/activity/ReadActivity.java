/*
 * Shows one article picked by the bid extra and runs the reading actions around it. Each network
 * or database call runs on a new worker thread and reports back through the one Handler built in
 * onCreate. The message code decides what the UI thread does next: show the full text, show the
 * paid preview with a purchase dialog, toast an error, load a neighbouring article, or react to a
 * collection result. The fields bid, listtype and categoryId are the shared state. Moving to a
 * neighbour overwrites bid and reloads into the same screen rather than starting a new activity.
 */
package com.milavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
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
import com.milavan.biz.BackListener;
import com.milavan.biz.MutualBiz;
import com.milavan.custom.CustomBuyDialog;
import com.milavan.custom.CustomPromptDialog;
import com.milavan.entity.Article;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norronex.share.activity.EbookSinaActivity;

/**
 * 文章阅读。Extras：int "bid"；String "listtype"（"1" 分类，"2" 当月杂志，"3" 收藏，"4" 每日推荐，
 * 决定上一篇/下一篇的列表）；int "categoryId"；String "title"（可选）。
 * 收费文章未购买时只显示 bmemo 并弹出 CustomBuyDialog，购买成功（"buy_succ"）后重新加载。
 */
public class ReadActivity extends Activity implements OnClickListener, BackListener {
	/**
	 * Request code for DiscussActivity, matched in onActivityResult; it lives in a different
	 * number space from the Handler codes below, so sharing the value 1 with CODE_LOAD_SUCC does
	 * no harm.
	 */
	private static final int REQUEST_DISCUSS = 1;
	/**
	 * Handler codes; CODE_PRE and CODE_NEXT carry the neighbour's bid in arg1 (0 means none), and
	 * CODE_COLLECT carries saveCollection's result in arg1.
	 */
	private static final int CODE_LOAD_SUCC = 1;
	private static final int CODE_LOAD_NOBUY = 2;
	private static final int CODE_LOAD_FAIL = -1;
	private static final int CODE_PRE = 3;
	private static final int CODE_NEXT = 4;
	private static final int CODE_COLLECT = 5;
	private static final int CODE_UNCOLLECT = 6;
	private static final int CODE_UNCOLLECT_FAIL = 7;
	TextView txtTopTitle;
	TextView txtTitle;
	TextView txtInfo;
	TextView txtContent;
	ImageView imgPic;
	ScrollView scroll;
	Button btnGood;
	Button btnBad;
	MutualBiz biz;
	/** 当前文章，加载完成前为 null */
	Article art;
	/**
	 * Id of the article being shown or loaded; the worker threads copy it into a final local when
	 * they start, and a pre/next result replaces it.
	 */
	int bid;
	int categoryId;
	String listtype;
	/**
	 * Title from the extra lets findview show a heading before loading finishes; only findview
	 * reads it, and it is set to null when moving to a neighbour.
	 */
	String title;
	/** 本篇是否已经顶/踩过 */
	boolean isVote = false;
	/**
	 * Created in onCreate before the first loadArticle, because every worker thread posts to it.
	 */
	Handler handler = null;
	/**
	 * Built lazily by showDialog and reused for every later load.
	 */
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SysApplication) getApplicationContext()).addActivity(this);
		setContentView(R.layout.read);
		// init must come first: findview reads biz, listtype, categoryId and title to fill the
		// title bar.
		init();
		findview();
		// Built on the UI thread, so handleMessage runs there and may touch views; workers only
		// send messages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CODE_LOAD_SUCC:
					closeDialog();
					showArticle(false);
					break;
				case CODE_LOAD_NOBUY:
					closeDialog();
					showArticle(true);
					// The activity is passed as the BackListener, so a successful purchase comes
					// back through refreshActivity and reloads the article.
					new CustomBuyDialog(ReadActivity.this, art.getTitle(), art.getFee(),
							R.style.Theme_Custom_dialog, art.getBid(), ReadActivity.this).show();
					break;
				case CODE_LOAD_FAIL:
					closeDialog();
					// The toast text depends on whether there is a network: the same load failure
					// gets a generic retry message online and the network message offline.
					if (Util.checkNetwork(ReadActivity.this)) {
						WidgetTools.showToastShort(ReadActivity.this, "文章加载失败，请稍后重试");
					} else {
						WidgetTools.showToastShort(ReadActivity.this,
								getString(R.string.msg_error_network));
					}
					break;
				case CODE_PRE:
				case CODE_NEXT:
					// arg1 stays 0 both when there is no neighbour and when getPreAndNextId
					// throws, because Message fields default to 0. For example, pressing pre on
					// the first article gives ids[0] = 0, so the user gets "已经是第一篇了" and stays on
					// the page.
					if (msg.arg1 == 0) {
						closeDialog();
						WidgetTools.showToastShort(ReadActivity.this,
								msg.what == CODE_PRE ? "已经是第一篇了" : "已经是最后一篇了");
					} else {
						// The loading dialog from preOrNext stays up here; loadArticle shows it
						// again and the load result closes it.
						bid = msg.arg1;
						title = null;
						loadArticle();
					}
					break;
				case CODE_COLLECT:
					// 0 means saved and -1 means already collected, which offers removal; every
					// other value is treated as not logged in.
					if (msg.arg1 == 0) {
						WidgetTools.showToastShort(ReadActivity.this, "收藏成功");
					} else if (msg.arg1 == -1) {
						confirmDelCollection();
					} else {
						WidgetTools.showToastShort(ReadActivity.this, "请先登录后再收藏");
					}
					break;
				case CODE_UNCOLLECT:
					WidgetTools.showToastShort(ReadActivity.this, "已取消收藏");
					break;
				case CODE_UNCOLLECT_FAIL:
					WidgetTools.showToastShort(ReadActivity.this, "取消收藏失败，请稍后重试");
					break;
				}
			}
		};
		loadArticle();
	}

	public void init() {
		biz = MutualBiz.getInstance(this);
		Intent intent = getIntent();
		bid = intent.getIntExtra("bid", 0);
		categoryId = intent.getIntExtra("categoryId", 0);
		listtype = intent.getStringExtra("listtype");
		title = intent.getStringExtra("title");
	}

	public void findview() {
		txtTopTitle = (TextView) findViewById(R.id.read_top_title);
		txtTitle = (TextView) findViewById(R.id.read_title);
		txtInfo = (TextView) findViewById(R.id.read_info);
		txtContent = (TextView) findViewById(R.id.read_content);
		imgPic = (ImageView) findViewById(R.id.read_pic);
		scroll = (ScrollView) findViewById(R.id.read_scroll);
		btnGood = (Button) findViewById(R.id.read_good);
		btnBad = (Button) findViewById(R.id.read_bad);
		btnGood.setOnClickListener(this);
		btnBad.setOnClickListener(this);
		imgPic.setOnClickListener(this);
		findViewById(R.id.read_collect).setOnClickListener(this);
		findViewById(R.id.read_comment).setOnClickListener(this);
		findViewById(R.id.read_morecomment).setOnClickListener(this);
		findViewById(R.id.read_share).setOnClickListener(this);
		findViewById(R.id.read_pre).setOnClickListener(this);
		findViewById(R.id.read_next).setOnClickListener(this);

		// 标题栏：文章所在的列表
		String top = "故事阅读";
		// A category list uses the type name only when it is non-empty. Listtype "2" uses the
		// stored magazine name, or "当月杂志" when that name is empty. A null or unknown listtype
		// keeps "故事阅读".
		if ("1".equals(listtype) && !"".equals(biz.typeName(categoryId))) {
			top = biz.typeName(categoryId);
		} else if ("2".equals(listtype)) {
			String maganame = SharedTools.getString(this, "manager", "maganame");
			top = "".equals(maganame) ? "当月杂志" : maganame;
		} else if ("3".equals(listtype)) {
			top = "我的收藏";
		} else if ("4".equals(listtype)) {
			top = "每日推荐";
		}
		txtTopTitle.setText(top);
		if (title != null) {
			txtTitle.setText(title);
		}
		// A stored size of 0 means none was saved, so the default from SetTextSize is used.
		int fontsize = SharedTools.getInt(this, "manager", "newtextsize");
		if (fontsize == 0) {
			fontsize = SetTextSize.textsize;
		}
		txtContent.setTextSize(fontsize);
	}

	private String getUserID() {
		return SharedTools.getString(this, "user", "userID");
	}

	private String getUserKey() {
		return SharedTools.getString(this, "user", "userKey");
	}

	/**
	 * 在工作线程中读取文章 bid（本地或服务器），收费文章再查询是否已购买
	 */
	public void loadArticle() {
		showDialog();
		// The id is copied so that the worker loads the article requested at start, even if bid
		// changes while it runs.
		final int artId = bid;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					Article a = biz.queryartById(artId, getUserID(), getUserKey());
					if (a == null) {
						msg.what = CODE_LOAD_FAIL;
					} else {
						boolean bought = true;
						// Purchase is checked only when fee > 0; free articles always produce
						// CODE_LOAD_SUCC.
						if (a.getFee() > 0) {
							try {
								bought = biz.isBuy(getUserID(), getUserKey(), artId);
							} catch (Exception e) {
								// 查询失败时按已购买处理（与 isBuy 对未知结果的处理一致），显示已有的内容
								e.printStackTrace();
							}
						}
						// art is replaced only when a load succeeds, so a failed load leaves the
						// previous article in place for voting and sharing.
						art = a;
						msg.what = bought ? CODE_LOAD_SUCC : CODE_LOAD_NOBUY;
					}
				} catch (Exception e) {
					msg.what = CODE_LOAD_FAIL;
					e.printStackTrace();
				} finally {
					// The finally block makes sure every load sends exactly one message, so the
					// loading dialog is always closed.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 显示当前文章；nobuy = 收费未购买，只显示 bmemo
	 */
	private void showArticle(boolean nobuy) {
		// The vote flag is reset for each displayed article, including a reload of the same
		// article after purchase.
		isVote = false;
		txtTitle.setText(art.getTitle());
		String info = "";
		if (art.getAuthor() != null && !"".equals(art.getAuthor())) {
			info = "作者：" + art.getAuthor();
		}
		if (art.getAdate() != null && !"".equals(art.getAdate())) {
			// The four-space separator is added only when an author precedes the date: author X
			// and date D give "作者：X    D", while no author gives just D.
			info += ("".equals(info) ? "" : "    ") + art.getAdate();
		}
		txtInfo.setText(info);
		String content = art.getContent();
		// Full content is shown only when bought and non-empty; otherwise bmemo, or "" if it is
		// null. A paid, unbought article with fee 5 gets the note "（5文）" appended.
		String text = art.getBmemo() == null ? "" : art.getBmemo();
		if (!nobuy && content != null && !"".equals(content)) {
			text = content;
		}
		if (nobuy) {
			text += "\n\n本文为收费文章（" + art.getFee() + "文），购买后可阅读全文。";
		}
		txtContent.setText(text);
		String pic = art.getPic();
		// The literal string "null" counts as no picture, as does null or "".
		if (pic != null && !"".equals(pic) && !"null".equals(pic)) {
			imgPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pic, imgPic);
		} else {
			imgPic.setVisibility(View.GONE);
		}
		showVote();
		// The scroll view is reused across articles, so it is reset to the top.
		scroll.scrollTo(0, 0);
	}

	private void showVote() {
		btnGood.setText("顶(" + art.getGood() + ")");
		btnBad.setText("踩(" + art.getBad() + ")");
	}

	/**
	 * 顶（"1"）或踩（"2"），每篇一次
	 */
	private void vote(final String ticket) {
		// Votes before the first successful load are ignored.
		if (art == null) {
			return;
		}
		if (isVote) {
			WidgetTools.showToastShort(this, "您已经投过票了");
			return;
		}
		// The flag and the local count change before the server call; the thread ignores
		// updateVote's outcome, so the button shows the new count either way.
		isVote = true;
		if ("1".equals(ticket)) {
			art.setGood(art.getGood() + 1);
		} else {
			art.setBad(art.getBad() + 1);
		}
		showVote();
		final int artId = art.getBid();
		new Thread(new Runnable() {
			public void run() {
				biz.updateVote(ticket, artId);
			}
		}).start();
	}

	/**
	 * 上一篇（CODE_PRE）或下一篇（CODE_NEXT），在当前列表中查找
	 */
	private void preOrNext(final int code) {
		showDialog();
		// Neighbours are looked up relative to the current bid, inside the list chosen by listtype
		// and categoryId.
		final int artId = bid;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = code;
				try {
					int[] ids = biz.getPreAndNextId(artId, listtype, categoryId, getUserID(),
							getUserKey());
					// ids[0] is the previous id and ids[1] the next.
					msg.arg1 = code == CODE_PRE ? ids[0] : ids[1];
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * No loading dialog is shown; the result is handled only by the CODE_COLLECT case.
	 */
	private void collect() {
		final int artId = bid;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = CODE_COLLECT;
				msg.arg1 = biz.saveCollection(getUserID(), getUserKey(), artId);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 已收藏过：询问是否取消收藏
	 */
	private void confirmDelCollection() {
		// The id is captured when the prompt is built, so confirming removes the article that was
		// on screen then.
		final int artId = bid;
		final CustomPromptDialog prompt = new CustomPromptDialog(this, "您已经收藏过该文章，是否取消收藏？");
		prompt.setLeftOnclickListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt.dismiss();
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						try {
							// Any exception becomes CODE_UNCOLLECT_FAIL; otherwise removal is
							// reported as done without reading a return value.
							biz.delCollection(getUserID(), getUserKey(), artId);
							msg.what = CODE_UNCOLLECT;
						} catch (Exception e) {
							msg.what = CODE_UNCOLLECT_FAIL;
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		prompt.setRightOnclickListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt.dismiss();
			}
		});
		prompt.show();
	}

	private void openComments() {
		Intent intent = new Intent(this, MoreCommentActivity.class);
		// Here cid is sent as a String, whereas the comment button gives DiscussActivity an int.
		intent.putExtra("cid", String.valueOf(bid));
		intent.putExtra("falg", "0");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.read_good:
			vote("1");
			break;
		case R.id.read_bad:
			vote("2");
			break;
		case R.id.read_pre:
			preOrNext(CODE_PRE);
			break;
		case R.id.read_next:
			preOrNext(CODE_NEXT);
			break;
		case R.id.read_collect:
			collect();
			break;
		case R.id.read_comment:
			intent = new Intent(this, DiscussActivity.class);
			intent.putExtra("cid", bid);
			startActivityForResult(intent, REQUEST_DISCUSS);
			break;
		case R.id.read_morecomment:
			openComments();
			break;
		case R.id.read_share:
			intent = new Intent(this, EbookSinaActivity.class);
			intent.putExtra("falg", "2");
			// Before an article has loaded, the share screen receives an empty URL.
			intent.putExtra("shareurl", art == null ? "" : art.getShareurl());
			startActivity(intent);
			break;
		case R.id.read_pic:
			// Tapping the picture does nothing until an article has loaded.
			if (art != null) {
				intent = new Intent(this, ShowArticleImg.class);
				intent.putExtra("picurl", art.getPic());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 评论发表成功后打开评论列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the discussion screen opens the comment list.
		if (requestCode == REQUEST_DISCUSS && resultCode == RESULT_OK) {
			openComments();
		}
	}

	/**
	 * CustomBuyDialog 的回调：购买成功后重新加载文章
	 */
	@Override
	public void refreshActivity(String params) {
		// Any other callback value is ignored.
		if ("buy_succ".equals(params)) {
			loadArticle();
		}
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = WidgetTools.createLoadingDialog(this, "");
		}
		dialog.show();
	}

	private void closeDialog() {
		// The isShowing check lets several results close the dialog without dismissing a hidden
		// one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobileProbe is told about resume and pause in matching pairs.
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
		// EasyTracker start and stop are paired in onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
