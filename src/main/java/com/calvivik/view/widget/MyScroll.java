package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that remembers where the last touch began (getTouchY) and, once scrolled down to
 * offHigh, leaves touches inside the child set with setTouchToChildView to that child (so an
 * inner list can scroll).
 */
public class MyScroll extends ScrollView {

	private float touchY;
	private View touchChild;
	private int offHigh;
	private final Rect rect = new Rect();

	public MyScroll(Context context) {
		super(context);
	}

	public MyScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getTouchY() {
		return touchY;
	}

	public void setTouchToChildView(View child) {
		this.touchChild = child;
	}

	public void setOffHigh(int offHigh) {
		this.offHigh = offHigh;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchY = ev.getY();
		}
		if (touchChild != null && getScrollY() >= offHigh) {
			touchChild.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				// Still let the scroll view see the down event, so its own touch state stays right.
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					super.onInterceptTouchEvent(ev);
				}
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchY = ev.getY();
		}
		return super.onTouchEvent(ev);
	}
}
