/*
 * Manages audio entries in the media table. Single entries can be added, or the whole table can be
 * replaced inside one transaction. Entries can be read in pages newest first, fetched by mediaId,
 * or stepped through with the neighbouring ids. Each read passes the stored url through the
 * entry's encodeUrl before returning it. Every method opens the database via DBHelper and closes
 * it with DBHelper.closeAll.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.comm.function.Util;
import com.milavan.entity.ListenStory;

import java.util.ArrayList;
import java.util.List;

public class MediaDao {
	Context context;
	public MediaDao(Context context){
		this.context = context;
	}
	
	public List<ListenStory> getListenList(int pageNum,int pageSize) {
		List<ListenStory> alist = new ArrayList<ListenStory>();
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// The offset and count are built into the text: page 2 with size 15 gives "limit 15,15",
		// which returns rows 16 to 30.
		String sql="select * from media order by adate desc limit "+(pageNum-1)*pageSize+","+pageSize;
		Cursor cs=db.rawQuery(sql, null);
		while(cs.moveToNext()){
			ListenStory ls=new ListenStory();
			ls.setMediaId(cs.getInt(cs.getColumnIndex("mediaId")));
			ls.setName(cs.getString(cs.getColumnIndex("name")));
			// The url handed back is what encodeUrl returns for the stored text, not the raw
			// column value.
			ls.setUrl(ls.encodeUrl(cs.getString(cs.getColumnIndex("url"))));
			ls.setAdate(cs.getString(cs.getColumnIndex("adate")));
			ls.setTotalTime(cs.getString(cs.getColumnIndex("totalTime")));
			alist.add(ls);
		}
		DBHelper.closeAll(db, cs);
		return alist;
	}
	
	/**
	 * Returns null when nothing matches; otherwise the last matching row read.
	 */
	public ListenStory getListenInfo(int mediaID) {
		ListenStory ls=null;
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select * from media where mediaId="+mediaID;
		Cursor cs=db.rawQuery(sql, null);
		while(cs.moveToNext()){
			ls=new ListenStory();
			ls.setMediaId(cs.getInt(cs.getColumnIndex("mediaId")));
			ls.setName(cs.getString(cs.getColumnIndex("name")));
			ls.setUrl(ls.encodeUrl(cs.getString(cs.getColumnIndex("url"))));
			ls.setAdate(cs.getString(cs.getColumnIndex("adate")));
			ls.setTotalTime(cs.getString(cs.getColumnIndex("totalTime")));
		}
		DBHelper.closeAll(db, cs);
		return ls;
	}

	public void addListen(ListenStory ls){
		if(ls!=null){
			SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
			String sql="insert into media(name,url,adate,totalTime) values(?,?,?,?)";
			// adate comes from Util.getDate("") at insert time, not from the object. mediaId is
			// absent from the column list, so its value comes from the table definition.
			Object[] obj={ls.getName(),ls.getUrl(),Util.getDate(""),ls.getTotalTime()};
			db.execSQL(sql, obj);
			DBHelper.closeAll(db, null);
		}
	}

	/**
	 * Replaces the stored list. Returns 0 on success, -2 for an empty list and -1 if any insert
	 * throws. On -1 the transaction rolls back, so the old rows remain. Null elements are skipped.
	 */
	public int addListen(List<ListenStory> alist) {
		int iReturn=0;
		if(alist!=null&&alist.size()<=0){
			iReturn=-2;
		}else{
			SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
			try{
				// The delete and all inserts share one transaction, so readers never see a
				// half-replaced table once it ends.
				db.beginTransaction();
				db.execSQL("delete from media");
				String sql="insert into media(name,url,adate,totalTime) values(?,?,?,?)";
				for(int i=0;i<alist.size();i++){
					ListenStory ls=alist.get(i);
					if(ls!=null){
						Object[] obj={ls.getName(),ls.getUrl(),Util.getDate(""),ls.getTotalTime()};
						db.execSQL(sql, obj);
					}
				}
				// Marking success is the last step inside try, so any earlier exception skips it
				// and endTransaction then discards the work.
				db.setTransactionSuccessful();
			}catch(Exception e){
				iReturn=-1;
				e.printStackTrace();
			}finally{
				// The transaction must end before closeAll runs, so the database is still open
				// when it finishes.
				db.endTransaction();
				DBHelper.closeAll(db, null);
			}
		}
		return iReturn;
	}

	/**
	 * Returns {previous, next} by numeric mediaId, with 0 where none exists: for ids 3, 5 and 8,
	 * id 5 gives {3,8} and id 8 gives {5,0}.
	 */
	public int[] getMediaPreAndNextId(int id) {
		int[] ids=new int[2];
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql = "select mediaId from media where  mediaId<"+id+" order by mediaId desc limit 0,1";
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			ids[0] = cursor.getInt(cursor.getColumnIndex("mediaId"));
		}
		// The first cursor is closed here because the variable is reused, and closeAll receives
		// only the second cursor.
		cursor.close();
		sql = "select mediaId from media where  mediaId>"+id+" order by mediaId asc limit 0,1";
		cursor=db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			ids[1] = cursor.getInt(cursor.getColumnIndex("mediaId"));
		}
		DBHelper.closeAll(db, cursor);
		return ids;
	}
}
