/*
 * Adds nothing to PagerSlidingTabStrip: each constructor only passes its arguments up, so the tab
 * container and updateTabStyles behave as they do on the home page strip.
 */
package com.calvivik.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * “发现”页顶部的分类标签条：与首页的 PagerSlidingTabStrip 相同(设置 ViewPager、指示条、文字样式，
 * updateTabStyles 按当前样式重排标签)
 */
public class PagerSlidingTabStripForFind extends PagerSlidingTabStrip {

	public PagerSlidingTabStripForFind(Context context) {
		super(context);
	}

	public PagerSlidingTabStripForFind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStripForFind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
