/*
 * Process-wide wrapper around one SharedPreferences file opened in private mode. Every put writes
 * synchronously with commit, and each getter returns the given default when the key is missing.
 */
package com.drarenor.screentranslation.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	/**
	 * Read only when the singleton is first built, so changing it afterwards has no effect.
	 */
	public static String PREF_NAME = "sharedPreference";
	private static PrefsHelper instance = null;
	private SharedPreferences preferences = null;

	private PrefsHelper(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context opens the preferences, and contexts passed later are ignored.
	 */
	public static PrefsHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (PrefsHelper.class) {
				if (instance == null) {
					instance = new PrefsHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * commit blocks the calling thread until the write is stored, and its boolean success result
	 * is discarded.
	 */
	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValues) {
		return preferences.getInt(key, defValues);
	}

	public Boolean getBoolean(String key, boolean defValues) {
		return preferences.getBoolean(key, defValues);
	}

	public String getString(String key, String defValues) {
		return preferences.getString(key, defValues);
	}
}
