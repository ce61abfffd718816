/*
 * Singleton wrapper around the WindowManager for adding, updating and removing views. Each call
 * catches exceptions, prints them and reports success as a boolean instead of throwing.
 */
package com.drarenor.screentranslation.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowHelper {
	private static WindowHelper instance = null;
	private Context context = null;
	private WindowManager windowManager = null;

	private WindowHelper(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * The WindowManager comes from the context passed on the first call and is kept for the life
	 * of the process. Contexts passed later are ignored.
	 */
	public static WindowHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WindowHelper(context);
		}
		return instance;
	}

	/**
	 * Returns false, for example, when the view was never added through this window manager,
	 * because WindowManager throws in that case.
	 */
	public boolean removeView(View view) {
		boolean result = false;
		try {
			windowManager.removeView(view);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean addView(View view, WindowManager.LayoutParams params) {
		boolean result = false;
		try {
			windowManager.addView(view, params);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean updateView(View view, WindowManager.LayoutParams params) {
		boolean result = false;
		try {
			windowManager.updateViewLayout(view, params);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
