package com.drarenor.screentranslation.util;

public class JsonHolder {
	private static com.google.gson.Gson instance = null;

	public static com.google.gson.Gson getJson() {
		if (instance == null) {
			synchronized (JsonHolder.class) {
				// This is checked again under the lock so that racing callers create only one
				// instance.
				if (instance == null) {
					instance = new com.google.gson.Gson();
				}
			}
		}
		return instance;
	}
}
