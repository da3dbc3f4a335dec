/*
 * Small helpers over private SharedPreferences files: each call opens the named file, then writes
 * and commits one value, clears the whole file, or reads one value with a default.
 */
package com.comm.file;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedTools {

	public static void save(Context context, String filename, String key,
			String value) {
		SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is not passed back to the caller.
		editor.commit();
	}
	
	public static void save(Context context, String filename, String key,
			int value) {
		SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void clearSharedPreferences(Context context, String filename) {
		SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}

	public static String getString(Context context, String filename, String key) {
		SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A missing key yields an empty string; HttpUtil relies on this to detect that no version
		// has been registered yet.
		return shared.getString(key, "");
	}

	public static int getInt(Context context, String filename, String key) {
		SharedPreferences shared = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return shared.getInt(key, 0);
	}
}
