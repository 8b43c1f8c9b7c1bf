package com.calvivik.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Base of the pagers of the work-center side menu. Each page is a View kept in the pager
 * (pages are added in order and reused), so a page object is its own view.
 */
public abstract class WorkCenterLeftBasePagerAdapter extends PagerAdapter {

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
