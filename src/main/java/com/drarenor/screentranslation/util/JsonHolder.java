package com.drarenor.screentranslation.util;

public class JsonHolder {
	private static com.a.a.e_2 instance = null;

	public static com.a.a.e_2 getJson() {
		if (instance == null) {
			synchronized (JsonHolder.class) {
				// This is checked again under the lock so that racing callers create only one
				// instance.
				if (instance == null) {
					instance = new com.a.a.e_2();
				}
			}
		}
		return instance;
	}
}
