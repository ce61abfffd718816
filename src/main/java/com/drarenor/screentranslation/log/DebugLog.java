/*
 * Wraps android.util.Log error and debug calls behind the constant DEBUG flag; because DEBUG is
 * false, both methods currently discard every message.
 */
package com.drarenor.screentranslation.log;

import android.util.Log;

public class DebugLog {
	private static final String TAG = DebugLog.class.getSimpleName();
	private static final Boolean DEBUG = false;

	public static void logError(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
