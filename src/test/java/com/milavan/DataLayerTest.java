/*
 * Tests the app's data classes against the local backend in the order the screens use them.
 * Results are compared with the server's Store records and with local prefs and tables. Several
 * tests edit the server's live JSON (seed arrays, counters, version records) and restore it in
 * finally, because the server keeps its data for the whole class. The empty-answer cases use
 * answering() from AppTest: the call meets a server that replies 200 with no body, and the test
 * checks that stored values survive. The helpers at the end turn entity lists into lists of bids
 * or titles so pages compare as plain lists.
 */
package com.milavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import backend.BackendServer;
import backend.Store;

import com.comm.db.DBHelper;
import com.comm.db.DBOpenHelper;
import com.comm.discuss.Comment;
import com.comm.discuss.DiscussJsonAnalysis;
import com.comm.discuss.DiscussObj;
import com.comm.file.SharedTools;
import com.comm.function.AppMessage;
import com.comm.function.DetectionVersion;
import com.comm.function.UpdateInfo;
import com.comm.function.Util;
import com.milavan.biz.ComicBiz;
import com.milavan.biz.LeaveWordBiz;
import com.milavan.biz.MediaBiz;
import com.milavan.biz.MutualBiz;
import com.milavan.biz.StoryBiz;
import com.milavan.dao.MessageDao;
import com.milavan.dao.MutualDao;
import com.milavan.entity.Article;
import com.milavan.entity.Comic;
import com.milavan.entity.LeaveWord;
import com.milavan.entity.ListenStory;
import com.milavan.entity.LongStory;
import com.milavan.entity.LsContent;

/**
 * The data layer (biz and dao classes) against the replacement server, as the screens call it:
 * each list is fetched when the local page is short, and what comes back is stored once.
 */
public class DataLayerTest extends AppTest {
	private Context ctx;
	private Store store;
	private MutualBiz biz;

	/**
	 * Each test is a fresh install on a device with its SD card mounted: Robolectric renews the application, prefs
	 * and files but keeps static fields, so the app's process-wide singletons (database helper, SD path, bizes) go.
	 */
	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The server's live data: edits made here are what the app reads on its next request.
		store = BackendServer.store();
		biz = new MutualBiz(ctx);
	}

	/** queryAYId fills the magazine prefs; a short category page asks the server, sending the ids it holds. */
	@Test
	public void magazineIdAndCategoryPages() throws Exception {
		// Returns the current magazine id and writes magaId, maganame and picversion to the
		// manager prefs.
		assertEquals(3, biz.saveyMagaID());
		assertEquals(3, SharedTools.getInt(ctx, "manager", "magaId"));
		assertEquals("故事月刊第3期", SharedTools.getString(ctx, "manager", "maganame"));
		assertEquals(1, SharedTools.getInt(ctx, "manager", "picversion"));
		// 幽默 holds 101 and 102, newest first; the page stays short, so the second call asks again with ids=102,101
		assertEquals(Arrays.asList(102, 101), bids(biz.queryArticlePg(1, 1, 6)));
		// The same result on the second call means nothing came back stored twice.
		assertEquals(Arrays.asList(102, 101), bids(biz.queryArticlePg(1, 1, 6)));
		// Page 2 of six is empty, since the category holds only two articles.
		assertTrue(biz.queryArticlePg(1, 2, 6).isEmpty());
		// 传说: 111 belongs to the current magazine and stays out of the category list
		assertEquals(Arrays.asList(103), bids(biz.queryArticlePg(2, 1, 6)));
		// Returned as a string; 103 is the only article stored in this category.
		assertEquals("103", biz.queryMinArtId(2));
		// 当月杂志 page 1: the magazine's front rows
		assertEquals(Arrays.asList(112, 111), bids(biz.queryDyMaga(1, 6)));
		// an empty answer keeps the stored magazine id
		answering(200, () -> { biz.updateMaga(); return null; });
		assertEquals(3, SharedTools.getInt(ctx, "manager", "magaId"));
	}

	/** Daily picks: fetched once a day (prefs manager/dayTj), replaced the next day, stored articles not doubled. */
	@Test
	public void dailyPicksOncePerDay() throws Exception {
		biz.saveyMagaID();
		// The seed's daily list holds one array of bids per slot, chosen by Store.today() modulo
		// the slot count; e.g. 20000 with 7 slots gives slot 1.
		JSONArray daily = store.seed.getJSONArray("daily");
		int slot = (int) (Store.today() % daily.length());
		JSONArray today = daily.getJSONArray(slot);
		List<Integer> picks = new ArrayList<Integer>();
		for (int i = today.length() - 1; i >= 0; i--)
			picks.add(today.getInt(i)); // seed adates grow with bid: shown newest first
		// The last pick in display order; storing its category page first checks that the picks do
		// not store it a second time.
		int first = picks.get(picks.size() - 1);
		biz.queryArticlePg(category(first), 1, 6); // one pick is already stored
		try {
			// The first call fetches the picks and writes today's date under dayTj.
			assertEquals(picks, bids(biz.queryDayTJArt(1)));
			assertEquals(Util.getDate("yyyyMMdd"), SharedTools.getString(ctx, "manager", "dayTj"));
			// Changing the server's slot changes nothing on the same day, because the date in
			// dayTj prevents a new fetch.
			daily.put(slot, new JSONArray("[113]"));
			assertEquals(picks, bids(biz.queryDayTJArt(1)));
			// An older value in dayTj forces a fetch, which now returns only 113.
			SharedTools.save(ctx, "manager", "dayTj", "20000101");
			assertEquals(Arrays.asList(113), bids(biz.queryDayTJArt(1)));
			// an empty answer: the day is fetched again on the next call (the server from its seed)
			SharedTools.save(ctx, "manager", "dayTj", "20000101");
			answering(200, () -> biz.queryDayTJArt(1));
			// The empty answer did not mark the day, so this call fetches again and gets the seed
			// picks.
			assertEquals(picks, bids(biz.queryDayTJArt(1)));
		} finally {
			// Puts the original slot back, because later tests in the class see the same server
			// data.
			daily.put(slot, today);
		}
	}

	/** Reading fetches text and summary once; votes and views are counted locally and on the server. */
	@Test
	public void readAndVoteCountedOnServer() throws Exception {
		biz.saveyMagaID();
		JSONObject a = art(104);
		// Server counters before reading, so the checks compare differences rather than seed
		// values.
		int views = a.getInt("viewcount"), good = a.getInt("good"), bad = a.getInt("bad");
		// Loads a page of category 3 first, as a screen would before an article is opened.
		biz.queryArticlePg(3, 1, 6);
		Article read = biz.queryartById(104, "", "");
		assertEquals(a.getString("content"), read.getContent());
		assertEquals(a.getString("bmemo"), read.getBmemo());
		// Each read counts a view on the server, even when the text is already stored: two reads
		// raise viewcount by 2.
		assertEquals(views + 1, a.getInt("viewcount"));
		assertEquals(a.getString("content"), biz.queryartById(104, "", "").getContent());
		assertEquals(views + 2, a.getInt("viewcount"));
		// Going by the counters each raises, "1" is a good vote and "2" a bad one; both reach the
		// server row and the local copy.
		biz.updateVote("1", 104);
		biz.updateVote("2", 104);
		assertEquals(good + 1, a.getInt("good"));
		assertEquals(bad + 1, a.getInt("bad"));
		Article local = new MutualDao(ctx).getArticeById(104);
		assertEquals(good + 1, local.getGood());
		assertEquals(bad + 1, local.getBad());
		// empty answers for summary and text: the stored article is still read
		biz.queryArticlePg(1, 1, 6);
		// With empty answers for summary and text, article 101, stored by the page load, still
		// comes back with its title.
		assertEquals("会说话的锅", answering(200, () -> biz.queryartById(101, "", "")).getTitle());
	}

	/** A collection goes to the server and comes back after the local rows are gone; a guest's stays local. */
	@Test
	public void collectionSavedAndSyncedBack() throws Exception {
		// A member id in prefs, as a login would leave it.
		SharedTools.save(ctx, "user", "userID", "1001");
		biz.saveyMagaID();
		biz.queryArticlePg(7, 1, 6);
		// 0 saves, -1 refuses the same book twice for a member, 0 also saves for a device key
		// alone, and -99 comes back when both ids are empty.
		assertEquals(0, biz.saveCollection("1001", "", 108));
		assertEquals(-1, biz.saveCollection("1001", "", 108));
		assertEquals(0, biz.saveCollection("", "JH9", 108));
		assertEquals(-99, biz.saveCollection("", "", 108));
		// Only the member's collection reaches the server; the one saved by device key stays
		// local.
		assertEquals(1, onServer("1001", 108));
		assertEquals(0, onServer("", 108));
		new MutualDao(ctx).delCollection("1001");
		biz.updateCollectionFromServ("1001");
		biz.updateCollectionFromServ("1001");
		// Two syncs leave one member row, so the two 108s are that row and the device-key row,
		// both listed by queryCollection.
		assertEquals(Arrays.asList(108, 108), bids(biz.queryCollection("1001", "JH9")));
		biz.delCollection("1001", "JH9", 108);
		// Deleting also removes the member's row on the server.
		assertEquals(0, onServer("1001", 108));
	}

	/** Long stories one per page by bid desc, chapters in contentId order, chapter text cached, a flower counted. */
	@Test
	public void longStoriesChaptersAndText() throws Exception {
		StoryBiz sb = new StoryBiz(ctx);
		// One story per page, highest bid first: page 1 gives 203, page 3 gives 201 and page 4 is
		// empty; a page size of 10 returns all three.
		assertEquals(203, sb.getStoryList(1, 1).get(0).getBid());
		assertEquals(201, sb.getStoryList(3, 1).get(0).getBid());
		assertTrue(sb.getStoryList(4, 1).isEmpty());
		assertEquals(3, sb.getStoryList(1, 10).size());
		List<LsContent> chaps = sb.getStoryChapList(201);
		assertEquals(Arrays.asList("第一章 离家", "第二章 夜雨", "第三章 拜师", "第四章 下山"), titles(chaps));
		// Refetching the chapter list still gives four chapters.
		assertEquals(4, sb.updStoryChapList(201).size());
		JSONObject c = Store.find(store.chapters, "contentId", 3002);
		String text = c.getString("content");
		assertEquals(text, sb.getStoryContent(3002).getContent());
		// Text changed on the server after the first read is not seen, so the chapter text comes
		// from what the first read stored.
		c.put("content", "changed");
		try {
			assertEquals(text, sb.getStoryContent(3002).getContent());
		} finally {
			// Restores the text for the rest of the class.
			c.put("content", text);
		}
		JSONObject b = Store.find(store.books, "bid", 201);
		int flower = b.getInt("flower");
		// "1" adds one flower on the server, and the returned story carries the new count.
		LongStory voted = sb.setVote(201, "1");
		assertEquals(flower + 1, b.getInt("flower"));
		assertEquals(flower + 1, voted.getFlower());
	}

	/** Comics 6 a page by recommend; a later empty page asks with ids and stores nothing twice. */
	@Test
	public void comicPages() throws Exception {
		ComicBiz cb = new ComicBiz(ctx);
		List<Comic> p1 = cb.getComicList(1, 6);
		// Eight comics in all: 6 on page 1, 2 on page 2 and none on page 3. Asking for the empty
		// page 3 before page 2 checks that no rows get stored twice.
		assertEquals(6, p1.size());
		assertEquals("小猫钓鱼", p1.get(0).getDmName());
		assertTrue(cb.getComicList(3, 6).isEmpty());
		assertEquals(2, cb.getComicList(2, 6).size());
		// Comic 301's pictures as URLs, in page order.
		assertEquals(Arrays.asList("http://wap.tales-hub.example/client/img/c301_1.png",
				"http://wap.tales-hub.example/client/img/c301_2.png"), Arrays.asList(cb.getComicContent(301)));
	}

	/** The listening XML: read once a day (saveListen), replaced by updateListen; the audio URL answers. */
	@Test
	public void listeningList() throws Exception {
		MediaBiz mb = new MediaBiz(ctx);
		// 0 is success, and the fetch date is written to listen_date.
		assertEquals(0, mb.saveListen());
		assertEquals(Util.getDate("yyyyMMdd"), SharedTools.getString(ctx, "manager", "listen_date"));
		List<ListenStory> l = mb.getListenList(1, 20);
		assertEquals(store.listen.size(), l.size());
		ListenStory s = l.get(0);
		assertEquals("185", mb.getListenInfo(mediaId(l, "夜半敲门声")).getTotalTime());
		// The audio URL ends in the URL-encoded name plus .wav, and the file's first four bytes
		// must be the RIFF header of a WAV file.
		assertTrue(s.getUrl().endsWith("/" + URLEncoder.encode(s.getName(), "UTF-8") + ".wav"));
		InputStream in = new URL(s.getUrl()).openStream();
		byte[] head = new byte[4];
		assertEquals(4, in.read(head));
		in.close();
		assertEquals("RIFF", new String(head, "US-ASCII"));
		// A second saveListen on the same day leaves the list at the server's size rather than
		// doubling it.
		assertEquals(0, mb.saveListen());
		assertEquals(store.listen.size(), mb.getListenList(1, 20).size());
		// updateListen replaces the list, so the count still equals the server's.
		assertEquals(0, mb.updateListen());
		assertEquals(store.listen.size(), mb.getListenList(1, 20).size());
	}

	/** Feedback: the server's list, a new message (Chinese, &, = and %) sent by mobile and listed back, read flag. */
	@Test
	public void feedbackListAndSend() throws Exception {
		LeaveWordBiz lb = new LeaveWordBiz(ctx);
		// The seed holds one already-answered message for member 1001.
		List<LeaveWord> l = lb.getUserLwList("1001");
		assertEquals(1, l.size());
		assertEquals("感谢建议，我们会尽快更新。", l.get(0).getReply());
		String text = "希望多些鬼故事 & 笑话=100%好看！";
		// 0 on send and -1 for empty text; the &, = and % in the text check that the request is
		// encoded.
		assertEquals(0, lb.sendLeaveword("13800138000", text));
		assertEquals(-1, lb.sendLeaveword("13800138000", ""));
		// After delLeaveWord, the list must hold the server's two messages, with the new one first
		// and no reply yet.
		lb.delLeaveWord();
		l = lb.getUserLwList("1001");
		assertEquals(2, l.size());
		assertEquals(text, l.get(0).getWord());
		assertEquals("", l.get(0).getReply());
		// Marking a message read sets isread to 1 both on the server and in what getLwInfo
		// returns.
		lb.setReaded(l.get(0).getLeaveId());
		assertEquals(1, Store.find(store.feedback, "leaveId", l.get(0).getLeaveId()).getInt("isread"));
		assertEquals(1, lb.getLwInfo(l.get(0).getLeaveId()).getIsread());
		// Another member sees none of these messages.
		assertTrue(lb.getUserLwList("1002").isEmpty());
	}

	/** App messages into prefs; version info read and compared; "以后再说" puts the check off. */
	@Test
	public void appMessageAndVersion() throws Exception {
		// Fetches the app messages; the SMS number is stored under the AppMessage prefs keys and
		// getSmsMobile reads it back.
		new AppMessage().doAppMessageFromHttp(ctx);
		assertEquals("10661234", new AppMessage().getSmsMobile(ctx));
		assertEquals("10661234", SharedTools.getString(ctx, AppMessage.FILE_APPMSG, AppMessage.KEY_SMS_MOBILE));
		DetectionVersion dv = DetectionVersion.getInstance(ctx);
		// isUpdate is true while no check has been put off, and the seed version is not newer than
		// the app's.
		assertTrue(dv.isUpdate());
		UpdateInfo info = dv.getUpdataInfo();
		assertEquals("http://wap.bookapp.example/client/update.apk", info.getUrl());
		assertFalse(dv.isUpdateVersion(dv.getVersionName(), info.getVersion()));
		// The seed's version record under key "360", edited in place and restored in finally; each
		// getUpdataInfo call reads it again.
		JSONObject v = store.seed.getJSONObject("versions").getJSONObject("360");
		v.put("version", "1.1");
		try {
			assertTrue(dv.isUpdateVersion(dv.getVersionName(), dv.getUpdataInfo().getVersion()));
			// version names compare part by part, as numbers
			v.put("version", "1.0.1");
			assertTrue(dv.isUpdateVersion(dv.getVersionName(), dv.getUpdataInfo().getVersion()));
			// 1.10 counts as newer than 1.9 because 10 > 9, even though it sorts lower as text.
			assertTrue(dv.isUpdateVersion("1.9", "1.10"));
			assertFalse(dv.isUpdateVersion("1.10", "1.9"));
		} finally {
			v.put("version", "1.0");
		}
		// A VERSION_DATE later than today puts the check off, so isUpdate is false.
		SharedTools.save(ctx, "manager", DetectionVersion.VERSION_DATE, "29991231");
		assertFalse(dv.isUpdate());
	}

	/** An app update that raises the database version keeps favourites, bookmarks and system messages. */
	@Test
	public void databaseUpgradeKeepsTheUsersData() throws Exception {
		// Builds the older database by hand: the current schema from onCreate, one row per table,
		// then the version lowered by one so that opening through DBHelper runs the upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DBOpenHelper.NAME), null);
		new DBOpenHelper(ctx).onCreate(old);
		old.execSQL("insert into collection(userID,bid,adate) values('1001',102,'2026-01-01')");
		old.execSQL("insert into collectionJh(userKey,bid,adate) values('jh1',103,'2026-01-01')");
		old.execSQL("insert into book_mark(contentId,bid,title,bookname,time) values(5,100,'第一章','古井奇谈','2026-01-01 10:00:00')");
		old.execSQL("insert into sys_msg(id,msgcontent,adate,ldate,isread) values(7,'公告','2026-01-01','2026-12-31','1')");
		old.execSQL("insert into media(name,url) values('旧','http://wap.tales.example/a.mp3')");
		old.setVersion(DBOpenHelper.VERSION - 1);
		old.close();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase(ctx);
		for (String table : new String[] { "collection", "collectionJh", "book_mark", "sys_msg" })
			assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table));
		// media ends up empty after the upgrade, unlike the user tables.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "media"));
		// The kept system message has id 7.
		assertEquals(7, new MessageDao(ctx).getMaxId());
	}

	/** A comment posted (Chinese, &, %), listed with the member's nickname, supported once; the refusal codes. */
	@Test
	public void commentPostedListedAndSupported() throws Exception {
		Comment c = new Comment(ctx);
		String text = "太好笑了 & 100%推荐！";
		// commentreturn gives "0" for a successful post.
		assertEquals("0", DiscussJsonAnalysis.commentreturn(c.commenVisit("102", text, "1001")));
		List<DiscussObj> l = c.getDisscussListMore(102);
		assertEquals(1, l.size());
		assertEquals(text, l.get(0).getDiscontent());
		// The listed comment carries the member's nickname from the server.
		assertEquals("故事迷", l.get(0).getNickName());
		assertEquals(0, l.get(0).getSupport());
		// Support goes from 0 to 1.
		c.doSupport(l.get(0).getId());
		assertEquals(1, c.getDisscussListMore(102).get(0).getSupport());
		// "1" with no user, "2" with no article id and "3" with empty text; the refused posts
		// never appear in the list.
		assertEquals("1", DiscussJsonAnalysis.commentreturn(c.commenVisit("102", text, "")));
		assertEquals("2", DiscussJsonAnalysis.commentreturn(c.commenVisit("", text, "1001")));
		assertEquals("3", DiscussJsonAnalysis.commentreturn(c.commenVisit("102", "", "1001")));
		assertEquals(1, c.getDisscussListMore(102).size());
	}

	private JSONObject art(int bid) {
		return Store.find(store.articles, "bid", bid);
	}

	/** The category (1..8) flagged in the article's btype. */
	private int category(int bid) {
		// btype holds one flag character per category, and the first '1' at index i means category
		// i + 1, e.g. "00100000" gives 3; with no '1', indexOf is -1 and the result is 0.
		return art(bid).optString("btype").indexOf('1') + 1;
	}

	private int onServer(String userID, int bid) {
		// Counts the server's collection rows for this user and book, so 1 means exactly one row
		// reached the server.
		int n = 0;
		for (JSONObject o : store.collections)
			n += o.optString("userID").equals(userID) && o.optInt("bid") == bid ? 1 : 0;
		return n;
	}

	private static int mediaId(List<ListenStory> l, String name) {
		for (ListenStory s : l)
			if (name.equals(s.getName()))
				return s.getMediaId();
		// -1 when no story has the name.
		return -1;
	}

	private static List<Integer> bids(List<Article> l) {
		// Bids in the order the page returned them.
		List<Integer> out = new ArrayList<Integer>();
		for (Article a : l)
			out.add(a.getBid());
		return out;
	}

	private static List<String> titles(List<LsContent> l) {
		// Chapter titles in the order returned.
		List<String> out = new ArrayList<String>();
		for (LsContent c : l)
			out.add(c.getTitle());
		return out;
	}
}
