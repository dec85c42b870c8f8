/*
 * Holds one lazily created instance that reads the screen width once.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of the screen the crop frame is laid out on.
 */
public class CropScreenInfo {
	private static CropScreenInfo instance;
	private final int screenWidth;

	private CropScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	public static synchronized CropScreenInfo getInstance(Context context) {
		if (instance == null) {
			// The application context keeps no Activity alive. The first caller's display decides
			// the width, and it is not read again.
			instance = new CropScreenInfo(context.getApplicationContext());
		}
		return instance;
	}

	/** Pixels. */
	public int getScreenWidth() {
		return screenWidth;
	}
}
