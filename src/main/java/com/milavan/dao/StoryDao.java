/*
 * Keeps a reading app's local book data in SQLite: books in book_master, chapters in book_content
 * and bookmarks in book_mark. Each method opens the database through DBHelper.getSQLiteDatabase
 * with the stored context and runs one statement or a short query. Any rows read are copied into
 * LongStory, LsContent or Mark objects, and DBHelper.closeAll releases the database (and the
 * cursor, when there is one) before the method returns. Chapter and bookmark rows point at a book
 * by bid. A chapter row is written in two steps: addStoryChap inserts its id, book and title, and
 * updateStoryContent later fills its content column.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.milavan.entity.LongStory;
import com.milavan.entity.LsContent;
import com.milavan.entity.Mark;

import java.util.ArrayList;
import java.util.List;

public class StoryDao {
	/**
	 * The only state the class keeps; every method uses it just to get the database.
	 */
	private Context context;
	public StoryDao( Context context ){
		this.context = context;
	}
	
	/**
	 * Inserts one book row with a bid chosen by the caller; viewcount, flower and egg are stored
	 * as the object holds them, not reset.
	 */
	public void addStory(LongStory ls){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "insert into book_master(bid,bookname,author,bpic,bmemo,viewcount,flower,egg) values(?,?,?,?,?,?,?,?)";
		
		Object[] obj = null;
		if(ls != null){
			obj = new Object[]{ls.getBid(),ls.getBookName(),ls.getAuthor(), 
					ls.getBpic(),ls.getBmemo(),ls.getViewcount(),ls.getFlower(),ls.getEgg() };
		}
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
	}

	/**
	 * Returns one page of books, newest bid first, with pageNum counting from 1: pageNum 3 and
	 * pageSize 10 give "limit 20,10", which skips 20 rows and reads rows 21 to 30.
	 */
	public List<LongStory> getStoryList(int pageNum,int pageSize) throws Exception {
		List<LongStory> alist = new ArrayList<LongStory>();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select bid,bookname,author,bpic,bmemo,viewcount,flower,egg from book_master order by bid desc limit "+(pageNum-1)*pageSize+","+pageSize; 
		
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			LongStory story = new LongStory();
			story.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			story.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));
			story.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			story.setBpic(cursor.getString(cursor.getColumnIndex("bpic")));
			story.setBmemo(cursor.getString(cursor.getColumnIndex("bmemo")));
			story.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
			story.setFlower(cursor.getInt(cursor.getColumnIndex("flower")));
			story.setEgg(cursor.getInt(cursor.getColumnIndex("egg")));
			
			alist.add(story);
		}
		DBHelper.closeAll(db, cursor);
		
		return alist;
	}

	/**
	 * If no row has this bid, the fresh LongStory comes back with default fields rather than null.
	 * If several rows matched, the last one read would win.
	 */
	public LongStory getStoryInfo(int bid) throws Exception {
		LongStory story = new LongStory();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select bid,bookname,author,bpic,bmemo,viewcount,flower,egg from book_master where bid="+bid; 
		
		Cursor cursor = db.rawQuery( sql,null );
		while(cursor.moveToNext() ){
			story.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			story.setBookName(cursor.getString(cursor.getColumnIndex("bookname")));
			story.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			story.setBpic(cursor.getString(cursor.getColumnIndex("bpic")));
			story.setBmemo(cursor.getString(cursor.getColumnIndex("bmemo")));
			story.setViewcount(cursor.getInt(cursor.getColumnIndex("viewcount")));
			story.setFlower(cursor.getInt(cursor.getColumnIndex("flower")));
			story.setEgg(cursor.getInt(cursor.getColumnIndex("egg")));
		}
		DBHelper.closeAll(db, cursor);

		return story;
	}
	
	/**
	 * Joins every bid with commas, so bids 3, 5 and 9 give "3,5,9" and an empty table gives "".
	 * The query has no order by.
	 */
	public String getStoryIds( ){
		String ids="";
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select bid from book_master "; 
		
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			// A comma goes before every value except the first, which is detected by the string
			// still being empty.
			if(!"".equals(ids)){ids+= ",";}
			ids+=cursor.getInt(cursor.getColumnIndex("bid"));
		}
		DBHelper.closeAll(db, cursor);
		
		return ids;
	}

	/**
	 * Same comma-joined format, built from the contentIds of a single book's chapters.
	 */
	public String getStoryChapIds(int bid) {
		String ids="";
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select contentId from book_content where bid="+bid; 
		
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			if(!"".equals(ids)){ids+= ",";}
			ids+=cursor.getInt(cursor.getColumnIndex("contentId"));
		}
		
		DBHelper.closeAll(db, cursor);
		
		return ids;
	}

	/**
	 * Writes only the chapter's id, book and title; the content column is filled later by
	 * updateStoryContent.
	 */
	public void addStoryChap(LsContent lscontent) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "insert into book_content(contentId,bid,title) values(?,?,?)";
		
		Object[] obj = null;
		if(lscontent != null){
			obj = new Object[]{lscontent.getContentId(),lscontent.getBid(),lscontent.getTitle()};
		}
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
	}

	/**
	 * Stores getConPath in the content column of the chapter with this contentId; no row changes
	 * if that chapter was never inserted.
	 */
	public void updateStoryContent(LsContent lscontent) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "update book_content set content=? where contentId=?";
		
		Object[] obj = null;
		if(lscontent != null){
			obj = new Object[]{lscontent.getConPath(),lscontent.getContentId()};
		}
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
		
	}

	/**
	 * Lists a book's chapters in ascending contentId with id, bid and title only; content is not
	 * loaded here, so use getStoryContent for it.
	 */
	public List<LsContent> getStoryChapList(int bid) {
		List<LsContent> alist = new ArrayList<LsContent>();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select contentId,bid,title from book_content where bid="+bid+" order by contentId ";
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			LsContent content = new LsContent();
			content.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
			content.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			content.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			alist.add(content);
		}
		
		DBHelper.closeAll(db, cursor);
		return alist;
	}

	/**
	 * Returns the book's lowest contentId; id stays 0 if the cursor yields no row.
	 */
	public int getStoryChapFistOne(int bid) {
		int id=0;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select min(contentId) as id from book_content where bid="+bid;
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		
		DBHelper.closeAll(db, cursor);
		return id;
	}

	/**
	 * Unlike getStoryInfo, returns null when no chapter has this contentId.
	 */
	public LsContent getStoryContent(int contentId) {
		LsContent lscontent=null;
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql="select * from book_content where contentId="+contentId;
		Cursor cursor = db.rawQuery( sql,null );
		
		while(cursor.moveToNext() ){
			lscontent = new LsContent();
			lscontent.setConPath(cursor.getString(cursor.getColumnIndex("content")));
			lscontent.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			
			lscontent.setBid(cursor.getInt(cursor.getColumnIndex("bid")));
			lscontent.setContentId(cursor.getInt(cursor.getColumnIndex("contentId")));
		}
		
		DBHelper.closeAll(db, cursor);
		return lscontent;
	}

	/**
	 * Returns {previous, next} contentIds within the same book, leaving 0 in a slot with no
	 * neighbour: for chapters 4, 7 and 9, contentId 7 gives {4, 9} and contentId 4 gives {0, 7}.
	 */
	public int[] getStoryPreAndNextId(int bid, int contentId) {
		int[] ids = new int[2];
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		//--------------查询上一章------------------------------------------------------------------
		String sql="select  contentId from book_content where bid="+bid+" and contentId<"+contentId+" order by contentId desc limit 0,1";
		
		Cursor cursor = db.rawQuery( sql,null );
		if(cursor.moveToNext()){
			ids[0] = cursor.getInt(cursor.getColumnIndex("contentId"));
		}
		// The first cursor is closed here because the variable is reused for the second query; the
		// database stays open until closeAll.
		cursor.close();
		
		//--------------查询下一章------------------------------------------------------------------
		sql="select contentId from book_content where bid="+bid+" and contentId>"+contentId+" order by contentId limit 0,1";
		
		cursor = db.rawQuery( sql,null );

		if(cursor.moveToNext()){
			ids[1] = cursor.getInt(cursor.getColumnIndex("contentId"));
		}
		
		DBHelper.closeAll(db, cursor);
		return ids;
	}

	/**
	 * type "1" adds a flower, "2" adds an egg, and any other value, null included, adds a view; an
	 * unknown bid updates no row.
	 */
	public void setVote(int bid,String type) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		
		String sql = "";
		if("1".equals(type)){//花
			sql = "update book_master set flower=flower+1 where bid="+bid;
		}else if("2".equals(type)){//蛋
			sql = "update book_master set egg=egg+1 where bid="+bid;
		}else{//热度
			sql = "update book_master set viewcount=viewcount+1 where bid="+bid;
		}
		db.execSQL(sql);
		
		DBHelper.closeAll(db, null);
		
	}

	/**
	 * Saves a bookmark at a position inside the chapter, given by begin and word; time is stored
	 * as text and getMarkList sorts on it as text.
	 */
	public void addMark( int contentId,int bid,String title,String bookname,  int begin,
			String word, String time) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "insert into book_mark(contentId,bid,title,bookname,begin,word,time) values(?, ?,?,?,?,?,?)";
		Object[] obj = new Object[]{contentId,bid,title,bookname, begin, word, time};
		
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
		
	}

	/**
	 * Saves a bookmark for a whole chapter, leaving begin and word out of the insert.
	 */
	public void addMark( int contentId,int bid,String title,String bookname,String time) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "insert into book_mark(contentId,bid,title,bookname,time) values(?, ?,?,?,?)";
		Object[] obj = new Object[]{contentId,bid,title,bookname,time};
		
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
		
	}

	/**
	 * True when at least one bookmark matches all four values. The word is quoted through
	 * sqlEscapeString, and String.valueOf turns a null word into the text "null".
	 */
	public boolean validateMark(int contentId,int bid,int begin,String word) {
		boolean iReturn = false;
		
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "select * from book_mark where contentId="+contentId+" and bid="+bid+" and begin="+begin+" and word="+DatabaseUtils.sqlEscapeString(String.valueOf(word));
		
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext() ){
			iReturn = true;
		}
		
		DBHelper.closeAll(db, cursor);
		return iReturn;
	}
	/**
	 * Matches any bookmark in this chapter of this book, whatever its begin and word, so position
	 * bookmarks count as well.
	 */
	public boolean validateMark(int contentId,int bid) {
		boolean iReturn = false;
		
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "select * from book_mark where contentId="+contentId+" and bid="+bid;
		
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext() ){
			iReturn = true;
		}
		DBHelper.closeAll(db, cursor);
		return iReturn;
	}

	/**
	 * A bid of 0 or less lists bookmarks for every book. "1=1" lets the optional filter always be
	 * added with " and".
	 */
	public List<Mark> getMarkList(int bid) {
		List<Mark> alist = new ArrayList<Mark>();
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql = "select * from book_mark where 1=1";
		
				if(bid>0){
					sql+=" and bid="+bid;
				}
				// Sorts newest first only if the stored time strings sort correctly as text.
				sql+=" order by time desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext() ){
			Mark mark = new Mark();
			// begin and word are not copied into Mark, even for position bookmarks.
			mark.setId(cursor.getInt(cursor.getColumnIndex( "id")));
			
			mark.setContentId(cursor.getInt(cursor.getColumnIndex( "contentId")));
			mark.setTitle(cursor.getString(cursor.getColumnIndex( "title")));
			mark.setBookname(cursor.getString(cursor.getColumnIndex( "bookname")));
			mark.setTime(cursor.getString(cursor.getColumnIndex( "time")));
			
			mark.setBid(cursor.getInt(cursor.getColumnIndex( "bid")));
			alist.add(mark);
		}
		
		DBHelper.closeAll(db, cursor);
		
		return alist;
	}
	

	/**
	 * Deletes the single bookmark whose id column matches, the id that getMarkList puts into each
	 * Mark.
	 */
	public void delMark(int id) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql ="delete from book_mark where id="+id;
		db.execSQL(sql);
		DBHelper.closeAll(db, null);
	}
	
	/**
	 * Deletes every bookmark of the book; its chapters and book row stay.
	 */
	public void delAllMark(int bid) {
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql ="delete from book_mark where bid="+bid;
		db.execSQL(sql);
		DBHelper.closeAll(db, null);
	}
	
	/**
	 * Empties the chapter table for all books; bookmarks and book rows are left in place.
	 */
	public void delStoryContent(){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql ="delete from book_content";
		db.execSQL(sql);
		
		DBHelper.closeAll(db, null);
	}
	/**
	 * Empties the book table only; chapters and bookmarks stay unless they are deleted as well.
	 */
	public void delStoryMaster(){
		SQLiteDatabase db = DBHelper.getSQLiteDatabase( context );
		String sql ="delete from book_master";
		db.execSQL(sql);
		
		DBHelper.closeAll(db, null);
	}
}
