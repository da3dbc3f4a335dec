/*
 * Stores and reads rows of the comic table in the app's SQLite database. Every method gets a
 * database from DBHelper.getSQLiteDatabase using the stored context, runs one statement, and
 * passes the database (plus any cursor) to DBHelper.closeAll before returning. The list queries
 * fill only dmID, dmName and cover, highest recommend first. getComicContent fills only dmID and
 * pic for a single id.
 */
package com.milavan.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.comm.db.DBHelper;
import com.milavan.entity.Comic;

import java.util.ArrayList;
import java.util.List;

public class ComicDao {
	
	/**
	 * Context used on every call to open the database through DBHelper.
	 */
	private Context context;
	public ComicDao(Context context){
		this.context=context;
	}
	
	public void addComic(Comic comic){
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// The column order here must match the order of the values in the array built below, since
		// parameters bind by position.
		String sql="insert into comic(dmID,dmName,cover,pic,recommend,flower,egg) values(?,?,?,?,?,?,?)";
		Object obj[]=null;
		if(comic!=null){
			obj=new Object[]{
					comic.getDmID(),comic.getDmName(),comic.getCover(),comic.getPic(),comic.getRecommend(),comic.getFlower(),comic.getEgg()
			};
		}
		db.execSQL(sql,obj);
		DBHelper.closeAll(db, null);
	}

	/**
	 * pageNum counts from 1, because the offset is (pageNum-1)*pageSize: page 3 with size 10 skips
	 * 20 rows and returns rows 21 to 30.
	 */
	public List<Comic> getComicList(int pageNum,int pageSize) {
		List<Comic> alist = new ArrayList<Comic>();
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		// In "limit ?,?" the first argument is the row offset and the second is the row count.
		String sql="select dmID,dmName,cover from comic order by recommend desc limit ?,?";
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf((pageNum-1)*pageSize),String.valueOf(pageSize)});
		while(cursor.moveToNext()){
			Comic comic = new Comic();
			comic.setDmID(cursor.getInt(cursor.getColumnIndex("dmID")));
			comic.setDmName(cursor.getString(cursor.getColumnIndex("dmName")));
			comic.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			alist.add(comic);
		}
		DBHelper.closeAll(db, cursor);
		return alist;
	}
	
	/**
	 * Joins every stored dmID into one comma-separated string, e.g. rows 4, 7 and 9 give "4,7,9";
	 * an empty table gives "".
	 */
	public String getComicIds() {
		String ids = "";
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select dmID from comic ";
		Cursor cursor=db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// A comma goes before every id except the first, which is found by the string still
			// being empty.
			if(!"".equals(ids)){
				ids += ",";
			}
			ids += cursor.getInt(cursor.getColumnIndex("dmID"));
		}
		DBHelper.closeAll(db, cursor);
		return ids;
	}
	
	/**
	 * Returns null when no row has this dmID. Each pass of the loop replaces comic, so if several
	 * rows match, the last one read wins.
	 */
	public Comic getComicContent(int dmID){
		Comic comic = null;
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select dmID,pic from comic where dmID="+dmID;
		Cursor cursor=db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			comic = new Comic();
			comic.setDmID(cursor.getInt(cursor.getColumnIndex("dmID")));
			comic.setPic(cursor.getString(cursor.getColumnIndex("pic")));
		}
		DBHelper.closeAll(db, cursor);
		return comic;
	}

	/**
	 * Same columns and order as the paged version, but returns every row.
	 */
	public List<Comic> getComicList() {
		List<Comic> alist = new ArrayList<Comic>();
		SQLiteDatabase db=DBHelper.getSQLiteDatabase(context);
		String sql="select dmID,dmName,cover from comic order by recommend desc  ";
		Cursor cursor=db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			Comic comic = new Comic();
			comic.setDmID(cursor.getInt(cursor.getColumnIndex("dmID")));
			comic.setDmName(cursor.getString(cursor.getColumnIndex("dmName")));
			comic.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			alist.add(comic);
		}
		DBHelper.closeAll(db, cursor);
		return alist;
	}
}
