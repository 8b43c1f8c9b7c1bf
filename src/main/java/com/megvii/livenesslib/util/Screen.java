/*
 * Static display metrics: width, height, density and densityDpi stay zero until
 * initialize(Context) copies them from the context's resources, and any later call overwrites
 * them.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density, read once by initialize().
 */
public class Screen {

	public static float LEFTMENU_UI_PERCENT = 0.15f;
	public static int mWidth;
	public static int mHeight;
	public static float densityDpi;
	public static float density;

	public static void initialize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		densityDpi = dm.densityDpi;
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}
}
