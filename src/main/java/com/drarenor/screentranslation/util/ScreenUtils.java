/*
 * Screen measurements in pixels: the status bar height read through reflection, and the display
 * size from the default display.
 */
package com.drarenor.screentranslation.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the resource id of status_bar_height from the framework's internal R.dimen
			// class and then resolves it to pixels. Any failure along the way returns 0.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			result = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int[] getScreenSize(Context context) {
		int width = 0;
		int height = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Display metrics follow the current rotation, so width and height swap between portrait
		// and landscape.
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		return new int[] { width, height };
	}
}
