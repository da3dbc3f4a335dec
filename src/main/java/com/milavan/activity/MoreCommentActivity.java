/*
 * Shows every comment for one item, whose id arrives as the "cid" extra, and lets the user support
 * a comment once per activity instance. onCreate binds the views and applies day or night colours
 * only when "falg" is "1", following EbookMoreActivity.isNight. gainMoreCommentContent then
 * fetches the list through Comment, and loadDiscussView inflates one discuss_item row per entry. A
 * support calls doSupport, then reloads the whole list so the counts refresh. The single isDoSup
 * flag, shared by all rows, then blocks further supports. Back returns result code 3.
 */
package com.milavan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.comm.discuss.Comment;
import com.comm.discuss.DiscussObj;
import com.comm.function.SysApplication;
import com.comm.widget.WidgetTools;
import com.norronex.more.activity.EbookMoreActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.milavan.R;

import java.util.ArrayList;
import java.util.List;

public class MoreCommentActivity extends Activity{
	private Comment comment;
	private LinearLayout morediscussContent;
	private List<DiscussObj> allList;
	
	private ScrollView morecommentroot;

	private TextView word_title;

	/**
	 * Parsed with Integer.valueOf. A null or non-numeric value throws NumberFormatException, which
	 * is only printed, so the list stays empty with no toast.
	 */
	private String cid;

	/**
	 * When "1", colours follow the reader's night mode; any other value or null keeps the layout's
	 * own colours.
	 */
	private String falg;
	private boolean isDoSup = false;//是否点赞
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication app = (SysApplication) getApplicationContext();
		app.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_morecomment);
		
		morediscussContent = (LinearLayout) findViewById(R.id.morediscussContent);
		
		
		morecommentroot = (ScrollView) findViewById(R.id.morecommentroot);
		word_title = (TextView) findViewById(R.id.word_title);
		
		comment = new Comment(getApplicationContext());
		allList = new ArrayList<DiscussObj>();
		
		cid = getIntent().getStringExtra("cid");
		falg=getIntent().getStringExtra("falg");
		if ("1".equals(falg)) {
			if(EbookMoreActivity.isNight) night();
			else day();
		}
		gainMoreCommentContent();
		
	}
	
	
	private void day(){
		morecommentroot.setBackgroundColor(getResources().getColor(R.color.white));
		word_title.setTextColor(getResources().getColor(R.color.black));
	}
	private void night(){
		morecommentroot.setBackgroundColor(getResources().getColor(R.color.black));
		word_title.setTextColor(getResources().getColor(R.color.white));
	}

	private void gainMoreCommentContent() {
		try {
			// Fetched synchronously on the calling thread. On either exception the views already
			// shown are left as they were.
			allList = comment.getDisscussListMore(Integer.valueOf(cid));
			loadDiscussView();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			WidgetTools.showToastShort(this, "加载评论失败");
			e.printStackTrace();
		}
	}
	
	private void loadDiscussView() {
		// Clearing first lets the reload after a support replace the rows instead of appending a
		// second copy.
		morediscussContent.removeAllViews();
		for (int x = 0; x < allList.size(); x++) {
			View Disview = getDiscussView();
			DiscussObj discussObj = allList.get(x);
			TextView tvUserName = (TextView) Disview.findViewById(R.id.dis_item_username);
			TextView tvAdate = (TextView) Disview.findViewById(R.id.dis_item_adate);
			TextView tvSupport = (TextView) Disview.findViewById(R.id.dis_item_topcount);
			TextView tvContent = (TextView) Disview.findViewById(R.id.dis_item_content);
			LinearLayout ivDoSup = (LinearLayout) Disview.findViewById(R.id.dis_item_top);
			LinearLayout division = (LinearLayout) Disview.findViewById(R.id.discuss_item_division);
			
			// The last row hides its divider; with 3 entries, index 2 hides it.
			if (x==allList.size()-1) {
				division.setVisibility(View.GONE);
			}
			
			// A null or empty nickname shows "手机用户"; otherwise the nickname gets the "会员" prefix.
			if (discussObj.getNickName() != null && !"".equals(discussObj.getNickName())) {
				tvUserName.setText("会员" + discussObj.getNickName());
			} else {
				tvUserName.setText("手机用户");
			}
			tvAdate.setText(discussObj.getAdate());
			// Appending "" makes a String, so setText treats it as text; a bare int would pick the
			// resource-id overload.
			tvSupport.setText(discussObj.getSupport() + "");
			tvContent.setText(discussObj.getDiscontent());
			// Final copy captured by the listener, so each row supports its own comment.
			final int id = discussObj.getId();
			
			ivDoSup.setTag(x);
			ivDoSup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The thanks toast appears before the call, so on failure it is followed by
					// the failure toast, and isDoSup stays false to allow a retry.
					if (!isDoSup) {
						WidgetTools.showToastShort(MoreCommentActivity.this, "感谢您的支持！");
						try {
							comment.doSupport(id);
							// The reload rebuilds every row, including the one whose listener is
							// running.
							gainMoreCommentContent();
							isDoSup = true;
						} catch (Exception e) {
							WidgetTools.showToastShort(MoreCommentActivity.this, "操作失败！");
							e.printStackTrace();
						}
					} else {
						WidgetTools.showToastShort(MoreCommentActivity.this, "您已参加过点评！");
					}
				}
			});
			morediscussContent.addView(Disview);
		}
	}

	private View getDiscussView() {
		// With a null parent, the row's root layout attributes are not applied; addView gives it
		// the container's default parameters.
		return getLayoutInflater().inflate(R.layout.discuss_item, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 3 to the caller and closes; other keys go on as usual.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(3);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
