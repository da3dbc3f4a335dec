/*
 * Keeps user messages and their replies in the leaveword table. Each method opens the database
 * through DBHelper with the stored context, runs one statement and closes through
 * DBHelper.closeAll. Rows are inserted whole, listed per user newest first, read one at a time by
 * leaveId, flagged as read, or cleared all at once.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.milavan.entity.LeaveWord;

import java.util.ArrayList;
import java.util.List;

public class LeaveWordDao {
	
	private Context context;
	public LeaveWordDao(Context context){
		this.context=context;
	}
	
	public void addLeaveWord(LeaveWord lw){
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// leaveId is taken from the object, not generated here, and the six values bind by
		// position in this column order.
		String sql="insert into leaveword(leaveId,userID,word,adate,reply,isread) values(?,?,?,?,?,?)";
		Object[] obj=null;
		if(lw!=null){
			obj=new Object[]{lw.getLeaveId(),lw.getUserid(),lw.getWord(),lw.getAdate(),lw.getReply(),lw.getIsread()};
		}
		db.execSQL(sql, obj);
		DBHelper.closeAll(db, null);
	}
	
	/**
	 * Returns every message for one user, ordered by adate descending; adate is read as a string,
	 * so the order follows the stored text. A null userID becomes the text "null" through
	 * String.valueOf and matches only rows holding that text.
	 */
	public List<LeaveWord> getLwList(String userID) {
		List<LeaveWord> alist = new ArrayList<LeaveWord>();
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select * from leaveword where userID=? order by adate desc ";
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(userID)});
		while(cursor.moveToNext()){
			LeaveWord lw = new LeaveWord();
			lw.setLeaveId(cursor.getInt(cursor.getColumnIndex("leaveId")));
			lw.setWord(cursor.getString(cursor.getColumnIndex("word")));
			lw.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
			lw.setReply(cursor.getString(cursor.getColumnIndex("reply")));
			lw.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
			lw.setUserid(cursor.getString(cursor.getColumnIndex("userID")));
			alist.add(lw);
		}
		DBHelper.closeAll(db, cursor);
		return alist;
	}

	public LeaveWord getLwInfo(int leaveId) {
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		LeaveWord lw=null;
		String sql="select * from leaveword where leaveId="+leaveId;
		Cursor cursor=db.rawQuery(sql, null);
		// Only the first row is read; if no row has this leaveId the method returns null.
		if(cursor.moveToNext()){
			lw = new LeaveWord();
			lw.setLeaveId(cursor.getInt(cursor.getColumnIndex("leaveId")));
			lw.setWord(cursor.getString(cursor.getColumnIndex("word")));
			lw.setAdate(cursor.getString(cursor.getColumnIndex("adate")));
			lw.setReply(cursor.getString(cursor.getColumnIndex("reply")));
			lw.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
			lw.setUserid(cursor.getString(cursor.getColumnIndex("userID")));
		}
		DBHelper.closeAll(db, cursor);
		return lw;
	}

	/**
	 * Sets the integer isread flag to 1 for one message; no row changes if the id is absent.
	 */
	public void setReaded(int leaveId) {
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="update leaveword set isread=1 where leaveId="+leaveId;
		db.execSQL(sql);
		DBHelper.closeAll(db, null);
	}

	/**
	 * Deletes every row of leaveword; nothing filters by user or id.
	 */
	public void delLeaveWord() {
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="delete from leaveword ";
		db.execSQL(sql);
		DBHelper.closeAll(db, null);
	}
}
