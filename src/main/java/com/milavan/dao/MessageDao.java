/*
 * Keeps system messages in the sys_msg table with a text isread flag of '0' or '1'. New messages
 * are stored unread. getMessages lists only unread ones, newest first, and setReaded flags one by
 * id. getMaxId reports the highest stored id, and getMessage reads a single message.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.milavan.entity.MessageObj;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private Context context;
	public MessageDao(Context context){
		this.context=context;
	}
	public List<MessageObj> getMessages(){
		List<MessageObj> alist=new ArrayList<MessageObj>();
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// isread is compared as the text '0'. Ties on adate are ordered by id, descending.
		String sql="select * from sys_msg where isread='0' order by adate desc,id desc";
		Cursor cs=db.rawQuery(sql, null);
		while(cs.moveToNext()){
			MessageObj msgobj=new MessageObj();
			msgobj.id=cs.getInt(cs.getColumnIndex("id"));
			msgobj.msgcontent=cs.getString(cs.getColumnIndex("msgcontent"));
			msgobj.adate=cs.getString(cs.getColumnIndex("adate"));
			// adate is cut to its first 10 characters only when it is non-empty, non-null and not
			// the text "null" in any case. Other values are kept as read.
			if(!"".equals(msgobj.adate)&&msgobj.adate!=null&&!"null".equals(msgobj.adate.toLowerCase()))
				msgobj.adate=msgobj.adate.substring(0, 10);
			msgobj.ldate=cs.getString(cs.getColumnIndex("ldate"));
			alist.add(msgobj);
		}
		DBHelper.closeAll(db, cs);
		return alist;
	}
	/**
	 * Fills only id, msgcontent and adate; ldate is left unset, and null is returned when the id
	 * is absent.
	 */
	public MessageObj getMessage(int id){
		MessageObj msgobj=null;
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select * from sys_msg where id="+id;
		Cursor cs=db.rawQuery(sql, null);
		while(cs.moveToNext()){
			msgobj=new MessageObj();
			msgobj.id=cs.getInt(cs.getColumnIndex("id"));
			msgobj.msgcontent=cs.getString(cs.getColumnIndex("msgcontent"));
			msgobj.adate=cs.getString(cs.getColumnIndex("adate"));
		}
		DBHelper.closeAll(db, cs);
		return msgobj;
	}
	public void addMessage(MessageObj msgobj){
		if(msgobj!=null){
			SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
			String sql="insert into sys_msg(id,msgcontent,adate,ldate,isread) values(?,?,?,?,?)";
			// isread is always written as "0", whatever the object holds, and id comes from the
			// object rather than the table.
			Object[] obj={msgobj.id,msgobj.msgcontent,msgobj.adate,msgobj.ldate,"0"};
			db.execSQL(sql, obj);
			DBHelper.closeAll(db, null);
		}
	}
	public void setReaded(int id){
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql = "update sys_msg set isread='1' where id="+id;
		db.execSQL(sql);
		DBHelper.closeAll(db, null);
	}
	public int getMaxId(){
		int maxid=0;
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// The aggregate query returns one row even when the table is empty, so the loop below
		// reads at most one value.
		String sql = "select max(id) as maxid from sys_msg ";
		Cursor cs = db.rawQuery(sql, null);
		while(cs.moveToNext()){
			maxid=cs.getInt(cs.getColumnIndex("maxid"));
		}
		DBHelper.closeAll(db, cs);
		return maxid;
	}
}
