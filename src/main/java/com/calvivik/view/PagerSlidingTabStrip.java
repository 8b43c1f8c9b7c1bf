/*
 * Extends the widget strip only to expose its first child as the tab row and to rebuild tabs on
 * demand; each constructor leads to the three-argument one, so tabsContainer is always set.
 */
package com.calvivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 首页分类标签条：即 widget.PagerSlidingTabStrip，另外公开放标签的容器，并能按当前样式重排标签。
 */
public class PagerSlidingTabStrip extends com.calvivik.view.widget.PagerSlidingTabStrip {

	/** 放各个标签的横向容器 */
	public final LinearLayout tabsContainer;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Read after super returns; the parent's child at index 0 must be a LinearLayout, or this
		// cast throws.
		tabsContainer = (LinearLayout) getChildAt(0);
	}

	/** 按当前的字号、颜色重建标签 */
	public void updateTabStyles() {
		// With no tabs yet there is nothing to restyle, so the rebuild is skipped.
		if (tabsContainer.getChildCount() > 0) {
			notifyDataSetChanged();
		}
	}
}
