/*
 * A ViewPager for the photo browser that turns pointer-index exceptions from the base touch
 * handling into a plain false, so the pager neither intercepts nor consumes that event.
 */
package com.calvivik.view.photobrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：页内图片可缩放，多指缩放时 ViewPager 可能因指针索引错乱抛出
 * IllegalArgumentException，这里吞掉该异常，避免缩放图片时崩溃。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception also swallows ArrayIndexOutOfBoundsException; returning false leaves the
		// event with the child image view.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
