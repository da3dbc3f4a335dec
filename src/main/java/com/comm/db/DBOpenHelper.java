/*
 * Creates and upgrades the app's local SQLite database of story, comic, book, media, comment and
 * user tables. Android calls onCreate on first open and onUpgrade whenever the stored schema
 * version is lower than VERSION. onUpgrade drops only some tables and then reruns onCreate, whose
 * create-if-not-exists statements rebuild the dropped tables and leave the kept ones untouched.
 */
package com.comm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	public static final String NAME = "story.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older
	 * database.
	 */
	public static final int VERSION = 4;

	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, so when onUpgrade calls this only the dropped tables
		// are rebuilt; a column changed here never reaches an existing table that onUpgrade keeps.
		db.execSQL("create table if not exists story_master (bid integer primary key autoincrement,"
				+ "btitle varchar(50),author varchar(50),btype varchar(50),bpic varchar(500),smemo varchar(25),"
				+ "bmemo text,feecontent text,adate varchar(20),magaID integer,magafront integer,"
				+ "color varchar(50),viewcount integer,good integer,bad integer,fee integer,shareurl varchar(500) )");
		db.execSQL("create table if not exists storyTJ (id integer primary key autoincrement,bid integer,tjdate varchar(20))");
		db.execSQL("create table if not exists collection (id integer primary key autoincrement,userID varchar(20),"
				+ "bid integer,adate varchar(20))");
		db.execSQL("create table if not exists comic (id integer primary key autoincrement,dmID integer,dmName varchar(30),cover varchar(70),pic varchar(260),"
				+ "recommend integer,flower integer,egg integer)");
		db.execSQL("create table if not exists book_master (id integer primary key autoincrement,bid integer,"
				+ "bookname varchar(50),author varchar(50),bpic varchar(200),bmemo text,viewcount integer,flower integer,egg integer)");
		db.execSQL("create table if not exists book_content (id integer primary key autoincrement,contentId integer,bid integer,"
				+ "title varchar(100),content varchar(50))");
		db.execSQL("create table if not exists book_mark (id integer primary key autoincrement,contentId integer not null,bid integer ,"
				+ "title varchar(100),bookname varchar(50),time text not null)");
		db.execSQL("create table if not exists media (mediaId integer primary key autoincrement,name varchar(100) not null,"
				+ "url varchar(500) not null,totalTime varchar(20),adate varchar(20))");
		db.execSQL("create table if not exists leaveword (id integer primary key autoincrement,leaveId integer not null,userID varchar(20),word varchar(1000),"
				+ "adate varchar(20),reply varchar(1000),isread integer)");
		db.execSQL("create table if not exists sys_msg (id integer primary key ,msgcontent text not null,adate varchar(20) ,ldate varchar(20),isread varchar(10))");
		db.execSQL("create table if not exists collectionJh (id integer primary key autoincrement,userKey varchar(30),bid integer,adate varchar(20))");
	}

	/**
	 * oldVersion and newVersion are ignored, so every upgrade, for example from 2 or from 3 to 4,
	 * performs the same drop-and-recreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 收藏、书签和系统消息是用户的数据，升级时保留；其余的表从服务器重新取
		db.execSQL("drop table if exists story_master");
		db.execSQL("drop table if exists storyTJ");
		db.execSQL("drop table if exists comic");
		db.execSQL("drop table if exists book_master");
		db.execSQL("drop table if exists book_content");
		db.execSQL("drop table if exists media");
		db.execSQL("drop table if exists leaveword");
		// Recreates the dropped tables; collection, book_mark, sys_msg and collectionJh are not
		// dropped above, so they keep both their rows and their old schema.
		onCreate(db);
	}

}
