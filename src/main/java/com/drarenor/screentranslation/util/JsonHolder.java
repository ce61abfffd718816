/*
 * Lazily creates one shared Gson instance; the second check inside the lock makes concurrent first
 * calls build it only once.
 */
package com.drarenor.screentranslation.util;

import com.google.gson.Gson;

public class JsonHolder {
	private static Gson instance = null;

	public static Gson getJson() {
		if (instance == null) {
			synchronized (JsonHolder.class) {
				if (instance == null) {
					instance = new Gson();
				}
			}
		}
		return instance;
	}
}
