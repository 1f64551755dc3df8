/*
 * Reads the display's width and height in pixels from the context's resource metrics; nothing is
 * cached, so each call reflects the current configuration.
 */
package com.talterel.dotsandboxes.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size helpers, in pixels.
 */
public class Common {
	public static int GetScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int GetScreenHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
