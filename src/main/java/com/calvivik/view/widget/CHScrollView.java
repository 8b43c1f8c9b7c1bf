package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.calvivik.view.StateActivity;

/**
 * A horizontally scrolling row of the workflow status table. The row being touched becomes the
 * table's leading row; when it scrolls, the StateActivity moves the header and every other row
 * along with it.
 */
public class CHScrollView extends HorizontalScrollView {

	private StateActivity activity;

	public CHScrollView(Context context) {
		super(context);
		init(context);
	}

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (context instanceof StateActivity) {
			activity = (StateActivity) context;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (activity != null) {
			activity.mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (activity != null && activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
