/*
 * Drives the long-story, comic and listen screens end to end: every test starts with
 * AppStart.run(), taps a home tile and the screen's own controls, then reads what is shown and
 * what the BackendServer store holds. Navigation helpers chain together (longStories, then
 * chapters, then chapter, then turn), while read helpers turn views into strings and toastOf
 * captures the toast a step causes. Rows added to the store are added and removed under the
 * store's monitor and are taken out again in finally. After a server restart the store field is
 * fetched again, because start rebuilds the data from the seed. whileDbHeld blocks the app's
 * database so that repeated page swipes can be shown to start only one fetch.
 */
package com.milavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import backend.BackendServer;
import backend.Store;

import com.comm.db.DBHelper;
import com.comm.file.SharedTools;
import com.comm.function.Util;
import com.milavan.AppStart;
import com.milavan.AppTest;
import com.milavan.R;
import com.milavan.biz.StoryBiz;
import com.milavan.entity.ListenStory;
import com.milavan.service.MediaPlayerService;

/**
 * 长篇、漫画、听故事：每个任务从应用启动起，点首页的磁贴和各界面自己的控件，读显示的内容与服务器的状态。
 * 测试加到服务器上的数据在 finally 里拿掉。
 */
public class StoryComicListenTest extends AppTest {
	/**
	 * The store in use by the current server; it is reassigned whenever the server is restarted.
	 */
	private Store store;

	@Before
	public void server() {
		store = BackendServer.store();
	}

	/** 长篇：一页一部（封面、简介、票数），翻到最后一页向服务器取更多（取时划走再划回不再取），取到后停在原页，页码跟着变。 */
	@Test
	public void longStoriesOnePerPageAndMoreAtTheEnd() throws Exception {
		LongStoryActivity list = longStories();
		ViewPager pager = (ViewPager) list.findViewById(R.id.story_viewpager);
		// viewList holds one page view per book.
		View first = list.viewList.get(0);
		assertEquals(Arrays.asList("古井奇谈", "何井", "推荐：25人次|拍砖：4人次|阅读次数：410", "村里古井的种种传闻。"), texts(first));
		await(() -> ((ImageView) first.findViewById(R.id.story_cover)).getDrawable() != null);
		JSONObject more = new JSONObject().put("bid", 200).put("bookname", "山中来信").put("author", "林木")
				.put("bpic", "http://wap.novelsite.example/client/img/b200.png").put("bmemo", "一封迟到的信。")
				.put("viewcount", 7).put("flower", 1).put("egg", 0);
		// One extra book on the server means that reaching the last page can fetch one more,
		// taking the page count from 3 to 4.
		add(store.books, more);
		try {
			// With the database held, the fetch started by the first visit to page 2 stalls;
			// moving away and back must not start a second fetch. That is why exactly 4 views are
			// expected once it is released.
			whileDbHeld(list, () -> lastPageTwice(pager));
			await(() -> list.viewList.size() == 4 && "3/4".equals(text(list, R.id.txt_pageshow)));
			// The fetched page is added after the current one, so the pager stays on index 2 and
			// the counter reads 3/4.
			assertEquals(2, pager.getCurrentItem());
			assertEquals("山中来信", texts(list.viewList.get(3)).get(0));
			// Index 3 is now the last page, so another fetch runs; it finds nothing new and leaves
			// the list at 4.
			pager.setCurrentItem(3);
			await(() -> list.progressBar.getVisibility() == View.GONE);
			assertEquals("4/4", text(list, R.id.txt_pageshow));
			assertEquals(3, pager.getCurrentItem());
			assertEquals(4, list.viewList.size());
		} finally {
			remove(store.books, more);
		}
	}

	/** 目录：章节、票数；推荐本地和服务器都加一，再投算已投过；服务器不通时投票失败不说目录失败；“更新目录”取新章。 */
	@Test
	public void chaptersVotesAndUpdate() throws Exception {
		LongStoryChapActivity chap = chapters(longStories());
		assertEquals(Arrays.asList("阅读：", "410", "推荐：", "25人次", "拍砖：", "4人次", "第一章 井边", "第二章 回声", "第三章 真相"),
				texts(chap.getWindow().getDecorView()));
		// With the server stopped, the vote fails with the busy toast, and the egg count shown
		// stays at 4.
		BackendServer.stop();
		try {
			assertEquals("服务器繁忙，请稍后再试", toastOf(() -> chap.findViewById(R.id.story_lab_egg).performClick()));
		} finally {
			BackendServer.start();
			// A restarted server holds a new store, so the field must point at it again.
			store = BackendServer.store();
		}
		assertEquals("4人次", text(chap, R.id.story_egg));
		// A successful vote adds one in both places: 25 becomes 26 on screen, on the server and in
		// the local record.
		assertEquals("感谢您的支持!", toastOf(() -> chap.findViewById(R.id.story_lab_flower).performClick()));
		assertEquals("26人次", text(chap, R.id.story_flower));
		assertEquals(26, Store.find(store.books, "bid", "203").getInt("flower"));
		assertEquals(26, StoryBiz.getInstance(chap).getStoryInfo(203).getFlower());
		// Once a book has one vote, any further vote is refused, and the server count stays
		// unchanged.
		assertEquals("该篇文章，您已经投过票了", toastOf(() -> chap.findViewById(R.id.story_lab_egg).performClick()));
		assertEquals(4, Store.find(store.books, "bid", "203").getInt("egg"));

		JSONObject added = new JSONObject().put("contentId", 3011).put("bid", 203).put("title", "第四章 封井")
				.put("content", "后来井口被石板封上了。");
		add(store.chapters, added);
		try {
			// Menu item 2 refetches the chapter list; the added chapter becomes the fourth row.
			assertEquals("更新成功", toastOf(() -> shadowOf(chap).clickMenuItem(2)));
			assertEquals("第四章 封井", texts(chap.findViewById(R.id.listview_story_chap)).get(3));
		} finally {
			remove(store.chapters, added);
		}
	}

	/** 阅读：正文取一次后从 SD 卡读；上一章/下一章；字号经设置框改并保留；书签加一次，再加说已存在；Back 先收起菜单。 */
	@Test
	public void readingChaptersFontSizeAndBookmark() throws Exception {
		// Index 1 opens the second chapter, which lies between the first and the third.
		LongStoryReadAcitivty read = chapter(chapters(longStories()), 1);
		assertEquals(Arrays.asList("《古井奇谈》", "第二章 回声", "有人说，对着井口喊话，会听见别人的回答。", "上一章：第一章 井边", "下一章：第三章 真相"),
				texts(read.getWindow().getDecorView()));
		// The content column holds a path to a file on the SD card, so the text fetched on the
		// first read is kept locally.
		Cursor c = DBHelper.getSQLiteDatabase(read).rawQuery("select content from book_content where contentId=3009", null);
		assertTrue(c.moveToNext() && new File(c.getString(0)).isFile());
		c.close();
		JSONObject row = Store.find(store.chapters, "contentId", "3009");
		String was = row.getString("content");
		// Changes the server text under the store's monitor; the text shown after coming back is
		// the old one, which shows that the chapter is read from the local file.
		synchronized (store) {
			row.put("content", "服务器上改过的正文");
		}
		try {
			turn(read, "下一章：第三章 真相");
			assertEquals("原来井底连着邻村的地窖。", text(read, R.id.txt_longstory_content));
			turn(read, "上一章：第二章 回声");
			assertEquals(was, text(read, R.id.txt_longstory_content));
		} finally {
			synchronized (store) {
				row.put("content", was);
			}
		}

		// The menu key opens the top popup; it must still be showing when Back is pressed below.
		read.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The dialog first shows 20; progress 40 saves 23, and the content is sized 23 with the
		// title at 27.
		assertEquals("20", fontSize(read, 40));
		assertEquals(23, SharedTools.getInt(read, "manager", "newtextsize"));
		assertEquals(23f, ((TextView) read.findViewById(R.id.txt_longstory_content)).getTextSize(), 0.01);
		assertEquals(27f, ((TextView) read.findViewById(R.id.txt_longstory_title)).getTextSize(), 0.01);
		assertTrue(read.pop_top.isShowing());
		// When the popup is showing, Back only closes it and does not finish the activity.
		read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(read.pop_top.isShowing());
		assertFalse(read.isFinishing());

		assertEquals("添加书签成功", toastOf(() -> read.popview.findViewById(R.id.story_read_mark).performClick()));
		assertEquals("该书签已存在", toastOf(() -> read.popview.findViewById(R.id.story_read_mark).performClick()));
		assertEquals(1, StoryBiz.getInstance(read).getMarkList(203).size());
	}

	/** 书签：列表（新的在前），点开到那一章（字号照旧），删一条、清空这部的全部。 */
	@Test
	public void bookmarksOpenDeleteAndDeleteAll() throws Exception {
		// Progress 15 here is what later gives the content a text size of 18, once the reader is
		// reopened from a bookmark.
		LongStoryReadAcitivty read = chapter(chapters(longStories()), 0);
		fontSize(read, 15);
		read.popview.findViewById(R.id.story_read_mark).performClick();
		Thread.sleep(1100); // 书签按秒计时，新的排在前面
		turn(read, "下一章：第二章 回声");
		read.popview.findViewById(R.id.story_read_mark).performClick();
		read.popview.findViewById(R.id.story_read_chapmark).performClick();
		LongStoryMarkActivity marks = next(read, LongStoryMarkActivity.class);
		ListView lv = (ListView) marks.findViewById(R.id.listview_story_mark);
		await(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		List<String> shown = texts(lv);
		// Each bookmark row gives two texts, so two bookmarks make four entries and the titles are
		// at indexes 0 and 2, newest first.
		assertEquals(4, shown.size());
		assertEquals(Arrays.asList("第二章 回声", "第一章 井边"), Arrays.asList(shown.get(0), shown.get(2)));

		// Deletes the newest bookmark; the dialog's left button confirms.
		longPress(lv, 0, R.id.story_mark_del);
		assertEquals("确定要删除该书签吗", text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_left).performClick();
		shadowOf(lv).populateItems();
		assertEquals("第一章 井边", texts(lv).get(0));
		assertEquals(1, StoryBiz.getInstance(read).getMarkList(203).size());
		// Tapping a bookmark closes the list and opens the reader at that chapter, with the saved
		// font size kept.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(marks.isFinishing());
		LongStoryReadAcitivty again = next(marks, LongStoryReadAcitivty.class);
		await(() -> "第一章 井边".equals(text(again, R.id.txt_longstory_title)));
		assertEquals(18f, ((TextView) again.findViewById(R.id.txt_longstory_content)).getTextSize(), 0.01);

		// Chapter one still has a bookmark, so adding it again is refused.
		assertEquals("该书签已存在", toastOf(() -> again.popview.findViewById(R.id.story_read_mark).performClick()));
		turn(again, "下一章：第二章 回声");
		again.popview.findViewById(R.id.story_read_mark).performClick();
		again.popview.findViewById(R.id.story_read_chapmark).performClick();
		LongStoryMarkActivity marks2 = next(again, LongStoryMarkActivity.class);
		ListView lv2 = (ListView) marks2.findViewById(R.id.listview_story_mark);
		await(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
		shadowOf(lv2).populateItems();
		// The long-press menu on any row offers delete-all; after confirming, both the list and
		// the stored bookmarks for book 203 are empty.
		longPress(lv2, 1, R.id.story_mark_delAll);
		assertEquals("确定要清空全部书签吗", text(ShadowDialog.getLatestDialog(), R.id.custom_dialog_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_left).performClick();
		assertEquals(0, lv2.getAdapter().getCount());
		assertEquals(0, StoryBiz.getInstance(read).getMarkList(203).size());
	}

	/** 漫画：每页两列六部（按推荐），到最后一页再取（取时划走再划回不再取），取到后停在原页；没有了说“木有了”。 */
	@Test
	public void comicsSixAPageMoreAtTheEndThenNoMore() throws Exception {
		// The added comics are appended to the store's list, so the loop in finally removes
		// exactly these objects.
		List<JSONObject> more = moreComics();
		try {
			ComicActivity comics = comics();
			ViewPager pager = (ViewPager) comics.findViewById(R.id.comic_viewpager);
			assertEquals("1/3", text(comics, R.id.txt_pageshow));
			// Each page shows six comics in two columns, ordered by recommendation.
			assertEquals(Arrays.asList("小猫钓鱼", "胖胖熊", "小兔搬家", "老鼠嫁女", "机器人阿铁", "会飞的伞"), grid(comics, 0));
			assertEquals(2, ((GridView) comics.gridViewList.get(0)).getNumColumns());
			whileDbHeld(comics, () -> lastPageTwice(pager));
			// With 20 comics, the first load fills 3 pages of 6, which is 18. The fetch at the
			// last page brings the remaining 2, the lowest recommended (418 and 419), as page 4.
			await(() -> "3/4".equals(text(comics, R.id.txt_pageshow)));
			assertEquals(2, pager.getCurrentItem());
			assertEquals(Arrays.asList("漫画418", "漫画419"), grid(comics, 3));
			// Reaching page 4 fetches again and gets nothing, which gives the "木有了" toast, while
			// the page count stays at 4.
			assertEquals("木有了", toastOf(() -> pager.setCurrentItem(3)));
			assertEquals("4/4", text(comics, R.id.txt_pageshow));
			assertEquals(3, pager.getCurrentItem());
			assertEquals(4, comics.gridViewList.size());
		} finally {
			for (JSONObject c : more)
				remove(store.comics, c);
		}
	}

	/** 一部漫画：图片上下排开；上一篇、下一篇用按钮也用左右划，到头有提示。 */
	@Test
	public void comicPicturesAndTurningByButtonsAndFling() throws Exception {
		ComicActivity comics = comics();
		AbsListView grid = (AbsListView) comics.gridViewList.get(0);
		shadowOf(grid).populateItems();
		// The second grid item opens comic 302.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ComicContentActivity comic = next(comics, ComicContentActivity.class);
		LinearLayout pics = (LinearLayout) comic.findViewById(R.id.comic_content_lay);
		assertEquals(2, pics.getChildCount());
		// The second picture counts as loaded only when its drawable is no longer the loading
		// placeholder.
		await(() -> ((ImageView) pics.getChildAt(1)).getDrawable() != null
				&& shadowOf(((ImageView) pics.getChildAt(1)).getDrawable()).getCreatedFromResId() != R.drawable.loading);
		assertEquals(302, comic.dmID);
		comic.findViewById(R.id.comic_content_next).performClick();
		assertEquals(303, comic.dmID);
		// A fling from x 400 to x 100 moves to the next comic, 304. Two flings the other way go
		// back to 302, and the pre button then goes to 301.
		fling(comic, 400, 100);
		assertEquals(304, comic.dmID);
		fling(comic, 100, 400);
		fling(comic, 100, 400);
		comic.findViewById(R.id.comic_content_pre).performClick();
		assertEquals(301, comic.dmID);
		assertEquals(2, pics.getChildCount());
		// At the first comic, a fling back gives a toast and the id stays at 301.
		assertEquals("木有上一篇了", toastOf(() -> fling(comic, 100, 400)));
		assertEquals(301, comic.dmID);
	}

	/** 听故事列表：一天取一次 XML；“更新列表”再取，整表换新、不重复，十条一页；地址可无扩展名。 */
	@Test
	public void listenListDailyThenUpdatedAndPaged() throws Exception {
		MainActivity main = (MainActivity) AppStart.run();
		ListenActivity listen = listen(main);
		assertEquals(Arrays.asList("1.夜半敲门声", "2.石桥的传说", "3.会说话的锅", "4.老宅的灯"), items(listen, 0));
		assertEquals("1/1", text(listen, R.id.txt_pageshow));
		// The first visit of the day fetches the list and records today's date under listen_date.
		assertEquals(Util.getDate("yyyyMMdd"), SharedTools.getString(listen, "manager", "listen_date"));
		back(listen);
		JSONObject[] more = new JSONObject[8];
		for (int i = 0; i < more.length; i++)
			add(store.listen, more[i] = new JSONObject().put("name", "新故事" + i)
					.put("url", "http://www.tales-hub.example/listen/新故事" + i + (i < 7 ? ".wav" : "")).put("totalTime", "60"));
		try {
			// On the same day, reopening does not fetch again, so the 4 old entries remain
			// although 8 more are on the server.
			ListenActivity same = listen(main);
			assertEquals(4, items(same, 0).size());
			// Menu item 1 refetches and replaces the whole table. 12 stories at 10 per page make 2
			// pages, and page 2 numbers its entries 11 and 12.
			assertEquals("故事列表已更新", toastOf(() -> shadowOf(same).clickMenuItem(1)));
			ViewPager pager = (ViewPager) same.findViewById(R.id.listen_viewpager);
			assertEquals(2, pager.getAdapter().getCount());
			assertEquals(10, items(same, 0).size());
			assertEquals(Arrays.asList("11.新故事6", "12.新故事7"), items(same, 1));
			assertEquals("1/2", text(same, R.id.txt_pageshow));
			assertEquals(12, rows(same, "media"));
			back(same);
			// After leaving and reopening, the updated list is kept; the first page holds 10.
			assertEquals(10, items(listen(main), 0).size());
		} finally {
			for (JSONObject s : more)
				remove(store.listen, s);
		}
	}

	/** 播放：点一条开始放，名字、时间、按本曲长短走的进度条；暂停/继续；上一个/下一个，到头提示后再点播放照样放；放完换回播放键。 */
	@Test
	public void playbackPauseTurnAndProgress() throws Exception {
		// Registers each story's length in milliseconds (totalTime times 1000) under the encoded
		// URL that the app passes, so the shadow player can prepare and play it.
		for (JSONObject s : store.listen)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new ListenStory().encodeUrl(s.getString("url"))),
					new MediaInfo(s.getInt("totalTime") * 1000, 0));
		ListenActivity listen = listen((MainActivity) AppStart.run());
		// Robolectric only records the start, so the test builds the service and runs its
		// startCommand itself.
		Intent started = shadowOf(listen).getNextStartedService();
		assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
		tapItem(listen, 2);
		assertEquals("会说话的锅", text(listen, R.id.listen_playname));
		assertTrue(MediaPlayerService.mPlayer.isPlaying());
		assertEquals(R.drawable.icon_pause, background(listen.btnPlay));
		// After 60 seconds of simulated time on the main looper, the bar reads 50 and the time
		// reads 01:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await(() -> listen.progressBarPlan.getProgress() == 50 && "01:00".equals(text(listen, R.id.listen_playtime)));

		listen.btnPlay.performClick();
		await(() -> !MediaPlayerService.mPlayer.isPlaying());
		assertEquals(R.drawable.icon_play, background(listen.btnPlay));
		assertEquals("01:00", text(listen, R.id.listen_playtime));
		listen.btnPlay.performClick();
		await(() -> MediaPlayerService.mPlayer.isPlaying());
		// Resuming continues from where playback paused and does not start over.
		assertTrue(MediaPlayerService.mPlayer.getCurrentPosition() >= 60000);

		listen.btnNext.performClick();
		await(() -> "老宅的灯".equals(text(listen, R.id.listen_playname)) && MediaPlayerService.mPlayer.isPlaying());
		assertFalse(listen.dialog.isShowing());
		// At the last story, next shows a toast and stops playback; play then restarts that same
		// story.
		assertEquals("木有下一个了", toastOf(() -> listen.btnNext.performClick()));
		assertFalse(MediaPlayerService.mPlayer.isPlaying());
		listen.btnPlay.performClick();
		await(() -> MediaPlayerService.mPlayer.isPlaying() && "老宅的灯".equals(text(listen, R.id.listen_playname)));
		listen.btnPre.performClick();
		await(() -> "会说话的锅".equals(text(listen, R.id.listen_playname)) && MediaPlayerService.mPlayer.isPlaying());

		// 121 seconds lets the story finish, and the button switches back to the play icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		await(() -> background(listen.btnPlay) == R.drawable.icon_play);
		assertFalse(MediaPlayerService.mPlayer.isPlaying());
		listen.btnPlay.performClick();
		await(() -> MediaPlayerService.mPlayer.isPlaying());
		back(listen);
		// Leaving the screen releases the player, so the service's static mPlayer becomes null.
		assertEquals(null, MediaPlayerService.mPlayer);
	}

	/** 时间显示 分:秒，十分钟以上不多补 0。 */
	@Test
	public void playTimeIsMinutesAndSeconds() {
		// Milliseconds become mm:ss: 72000 gives 01:12 and 725000 gives 12:05, and minutes of 10
		// or more are not padded any further.
		assertEquals("00:00", Util.convertTime(0));
		assertEquals("01:12", Util.convertTime(72000));
		assertEquals("12:05", Util.convertTime(725000));
	}

	// ---- 走到各界面 ----

	private static LongStoryActivity longStories() throws Exception {
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_longstory).performClick();
		LongStoryActivity list = next(main, LongStoryActivity.class);
		// The 1/3 counter means the first batch of books has been loaded and paged.
		await(() -> "1/3".equals(text(list, R.id.txt_pageshow)));
		return list;
	}

	/** 点当前页（第一部，古井奇谈）进目录。 */
	private static LongStoryChapActivity chapters(LongStoryActivity list) throws Exception {
		list.viewList.get(0).findViewById(R.id.story_rel).performClick();
		LongStoryChapActivity chap = next(list, LongStoryChapActivity.class);
		ListView lv = (ListView) chap.findViewById(R.id.listview_story_chap);
		await(() -> lv.getAdapter() != null);
		// populateItems lays out the rows, so getChildAt works for callers such as chapter.
		shadowOf(lv).populateItems();
		return chap;
	}

	private static LongStoryReadAcitivty chapter(LongStoryChapActivity chap, int index) throws Exception {
		ListView lv = (ListView) chap.findViewById(R.id.listview_story_chap);
		lv.performItemClick(lv.getChildAt(index), index, index);
		LongStoryReadAcitivty read = next(chap, LongStoryReadAcitivty.class);
		// The bottom bar gets its previous and next buttons only after the chapter has loaded.
		await(() -> ((ViewGroup) read.findViewById(R.id.lay_longstory_buttom)).getChildCount() > 0);
		return read;
	}

	/** 点阅读页底部写着 label 的按钮，等那一章显示出来。 */
	private static void turn(LongStoryReadAcitivty read, String label) throws Exception {
		ViewGroup bottom = (ViewGroup) read.findViewById(R.id.lay_longstory_buttom);
		// Clicks every button whose text equals label. If none matches, the await below fails
		// because the title never changes.
		for (int i = 0; i < bottom.getChildCount(); i++)
			if (label.equals(((TextView) bottom.getChildAt(i)).getText().toString()))
				bottom.getChildAt(i).performClick();
		// The label ends with the chapter title, for example "下一章：第三章 真相" ends with "第三章 真相".
		await(() -> label.endsWith(text(read, R.id.txt_longstory_title)));
	}

	/** 菜单“字体设置”：拖到 progress 再确定；返回对话框打开时显示的字号。 */
	private static String fontSize(LongStoryReadAcitivty read, int progress) {
		read.popview.findViewById(R.id.story_read_size).performClick();
		Dialog size = ShadowDialog.getLatestDialog();
		// Reads the size before moving the bar, because the dialog updates that text as the
		// progress changes.
		String was = ((TextView) size.findViewById(R.id.fontsize)).getText().toString();
		((SeekBar) size.findViewById(R.id.setBar)).setProgress(progress);
		size.findViewById(R.id.tsizeButton).performClick();
		return was;
	}

	/** 划到第三页（最后一页），划走再划回。 */
	private static void lastPageTwice(ViewPager pager) {
		// Visits the last page (index 2), then leaves and comes back, to check that a second visit
		// does not start another fetch.
		pager.setCurrentItem(2);
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
	}

	/** 占着本机数据库做 step，等其间起的线程都停下等库，再放开。 */
	private static void whileDbHeld(Activity a, Step step) throws Exception {
		// Takes a snapshot of the existing threads, so that only threads started by step are
		// waited on.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(a);
		// Holding an open transaction keeps the app's worker threads waiting on the database while
		// step runs.
		db.beginTransaction();
		try {
			step.run();
			// Waits until every new thread is waiting, which means any fetch started by step has
			// reached the database and stalled.
			await(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> before.contains(t)
					|| t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING));
		} finally {
			// Ending the transaction lets the stalled threads continue.
			db.endTransaction();
		}
	}

	private static void longPress(ListView lv, int position, int choice) {
		// Calls the long-click listener directly, then taps the chosen option in the dialog it
		// opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	private static ComicActivity comics() throws Exception {
		Activity main = AppStart.run();
		main.findViewById(R.id.tab_manhua).performClick();
		ComicActivity comics = next(main, ComicActivity.class);
		// Waits until at least one grid page exists and the loading bar is hidden.
		await(() -> comics.gridViewList.size() > 0 && comics.progressBar.getVisibility() == View.GONE);
		return comics;
	}

	/** 服务器上再有十二部推荐数低的漫画（共二十部）。 */
	private List<JSONObject> moreComics() throws Exception {
		List<JSONObject> more = new ArrayList<JSONObject>();
		// Adds ids 408 to 419 with recommendations from -8 to -19, so they sort after the seeded
		// comics and 418 and 419 come last.
		for (int i = 408; i < 420; i++) {
			String img = "http://wap.tales-hub.example/client/img/c" + i;
			JSONObject c = new JSONObject().put("dmID", i).put("dmName", "漫画" + i).put("cover", img + ".png")
					.put("pic", img + "_1.png").put("recommend", 400 - i).put("flower", 0).put("egg", 0);
			add(store.comics, c);
			more.add(c);
		}
		return more;
	}

	private static List<String> grid(ComicActivity comics, int page) {
		AbsListView grid = (AbsListView) comics.gridViewList.get(page);
		// populateItems creates the grid's children so their texts can be read.
		shadowOf(grid).populateItems();
		return texts(grid);
	}

	private static void fling(Activity a, float fromX, float toX) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A down, move and up sequence 10 ms apart at y 300; fromX greater than toX is a leftward
		// swipe.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		await(() -> true);
	}

	private static ListenActivity listen(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_tingstory).performClick();
		ListenActivity listen = next(main, ListenActivity.class);
		// The hidden progress bar means the list fetch has finished.
		await(() -> listen.progressBar.getVisibility() == View.GONE);
		return listen;
	}

	/** 听故事列表第 page 页的各条。 */
	private static List<String> items(ListenActivity listen, int page) {
		// Reads the entries of page page of the listen list.
		return texts(listen.views.get(page).findViewById(R.id.lay_listen_buttom));
	}

	private static void tapItem(ListenActivity listen, int index) throws Exception {
		((ViewGroup) listen.views.get(0).findViewById(R.id.lay_listen_buttom)).getChildAt(index).performClick();
		// The player lives in the service, so the test waits until it exists and reports that it
		// is playing.
		await(() -> MediaPlayerService.mPlayer != null && MediaPlayerService.mPlayer.isPlaying());
	}

	private static void back(Activity a) throws Exception {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> true);
		// Back must finish these screens.
		assertTrue(a.isFinishing());
	}

	private static int background(View v) {
		// Returns the resource id the background was created from, so the play and pause icons can
		// be compared.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// ---- 读界面与数据 ----

	static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
		// Takes the next started Intent, checks that it targets type, then launches that activity.
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	private static String text(Activity a, int id) {
		// Trimmed, because some views pad their text.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString().trim();
	}

	/** 做一步，等它出的提示（CustomToast 的文字）。 */
	private static String toastOf(Step step) throws Exception {
		// Clearing old toasts first means the await returns only a toast caused by step. The
		// toast's view is read as a TextView, and null keeps the await waiting.
		ShadowToast.reset();
		step.run();
		return await(() -> ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString().trim());
	}

	/**
	 * A lambda type whose run may throw checked exceptions, unlike Runnable.
	 */
	private interface Step {
		void run() throws Exception;
	}

	private static int rows(Activity a, String table) {
		// Returns count(*) for the named table in the app's local database.
		Cursor c = DBHelper.getSQLiteDatabase(a).rawQuery("select count(*) from " + table, null);
		c.moveToNext();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void add(List<JSONObject> rows, JSONObject row) {
		// Uses the store as the lock, the same monitor taken when a row is edited, so additions
		// and removals never overlap with those edits.
		synchronized (store) {
			rows.add(row);
		}
	}

	private void remove(List<JSONObject> rows, JSONObject row) {
		synchronized (store) {
			rows.remove(row);
		}
	}
}
