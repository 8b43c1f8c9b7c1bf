package com.calvivik.view.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar: a view as tall as the status bar is laid over
 * the top of the window's decor view and painted with the tint colour.
 */
public class SystemBarTintManager {

	private View statusBarTintView;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		decorViewGroup.addView(statusBarTintView);
	}

	private static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public boolean isStatusBarTintEnabled() {
		return statusBarTintEnabled;
	}

	public void setStatusBarColor(int color) {
		statusBarTintView.setBackgroundColor(color);
	}

	/**
	 * Same as setStatusBarColor: there is no navigation-bar tint here.
	 */
	public void setTintColor(int color) {
		setStatusBarColor(color);
	}
}
