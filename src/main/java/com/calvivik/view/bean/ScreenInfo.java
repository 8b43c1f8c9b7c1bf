/*
 * Reads the display metrics of an activity's window once, in the constructor, and exposes them
 * read-only. The values don't follow later rotation or resizing, so a fresh instance is needed
 * after a configuration change.
 */
package com.calvivik.view.bean;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size and density of the screen an activity is shown on.
 */
public class ScreenInfo {

	private Activity activity;
	private int widthPixels;
	private int heightPixels;
	private float density;
	private int densityDpi;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
		// getMetrics fills a passed-in object instead of returning one, hence the empty
		// DisplayMetrics made first.
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		heightPixels = metric.heightPixels;
		density = metric.density;
		densityDpi = metric.densityDpi;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getWidthPixels() {
		return widthPixels;
	}

	public int getHeightPixels() {
		return heightPixels;
	}

	public float getDensity() {
		return density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}
}
