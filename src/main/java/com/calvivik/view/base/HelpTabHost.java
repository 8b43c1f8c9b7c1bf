/*
 * TabHost that slides in the new tab's view from the side it is switched toward.
 */
package com.calvivik.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 帮助页用的 TabHost：切换标签时新页面从滑动方向移入。
 */
public class HelpTabHost extends TabHost {

	private static final long DURATION = 300;

	public HelpTabHost(Context context) {
		super(context);
	}

	public HelpTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 标签页个数 */
	public int getTabCount() {
		return getTabWidget() == null ? 0 : getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before super switches tabs; afterwards it would already be the new index.
		int current = getCurrentTab();
		super.setCurrentTab(index);
		View view = getCurrentView();
		// No animation runs when there is no view, no earlier tab (-1) or the same tab again.
		if (view == null || current < 0 || current == index) {
			return;
		}
		// For example, moving from tab 0 to tab 2, the view starts one parent width to the right
		// (1f) and slides to 0; moving left starts it at -1f.
		float from = index > current ? 1f : -1f;
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		in.setDuration(DURATION);
		view.startAnimation(in);
	}
}
