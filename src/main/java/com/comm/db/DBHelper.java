/*
 * Hands every caller the same writable SQLite handle from one lazily created open helper. closeAll
 * releases only the cursor, so a handle fetched here stays usable by other threads after one
 * caller finishes.
 */
package com.comm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库工具：整个进程共用一个 DBOpenHelper 和一个可写句柄。
 * 工作线程与界面线程会同时取用，所以 closeAll 只关闭游标，不关闭共用的句柄。
 */
public class DBHelper {

	private static DBOpenHelper helper = null;

	/**
	 * 取得可写的数据库（story.db），首次调用时建库。
	 */
	public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
		if (helper == null) {
			// The application context is kept so the static helper does not hold an activity
			// alive.
			Context app = context.getApplicationContext();
			helper = new DBOpenHelper(app != null ? app : context);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * 关闭游标（可为 null）；数据库句柄是共用的，保持打开。
	 */
	public static void closeAll(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
