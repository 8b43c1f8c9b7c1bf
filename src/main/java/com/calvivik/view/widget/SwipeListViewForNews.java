package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 新闻列表：可侧滑的下拉刷新列表，列表头中放有图片轮播(ViewPager)。
 * 触摸从列表头开始时，列表既不侧滑也不拦截，让轮播自己处理左右滑动。
 */
public class SwipeListViewForNews extends SwipeListView {

	/** 本次触摸是否从列表头开始 */
	private boolean touchInHeader;

	public SwipeListViewForNews(Context context) {
		super(context);
	}

	public SwipeListViewForNews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListViewForNews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isInHeader(MotionEvent ev) {
		int headers = getHeaderViewsCount();
		if (headers == 0) {
			return false;
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION) {
			// 位于列表头之上(如下拉刷新头)时按列表头处理
			View first = getChildAt(0);
			return first != null && getFirstVisiblePosition() < headers && ev.getY() < first.getBottom();
		}
		return position < headers;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchInHeader = isInHeader(ev);
		}
		if (touchInHeader) {
			// 列表头中的触摸交给轮播，列表不侧滑
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
