/*
 * Lets a row be swiped left to reveal a strip rightViewWidth pixels wide by scrolling the row's
 * own content. onInterceptTouchEvent records the down point and the row under it, and takes over
 * the gesture once the move is mostly horizontal. onTouchEvent then scrolls that row and, on
 * release, snaps it fully open or shut. Only openedRow stays open, and a touch on any other row
 * closes it first.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 左滑删除的列表：每行的右侧藏着宽 getRightViewWidth() 的删除按钮，向左滑动一行把它露出来，点别处或向右滑收回。
 */
public class RightDelteListView extends ListView {
	private static final int RIGHT_VIEW_WIDTH_DP = 80;
	private final int rightViewWidth;
	private final int touchSlop;
	private float downX;
	private float downY;
	private View touchedRow;
	private View openedRow;
	private boolean sliding;

	public RightDelteListView(Context context) {
		this(context, null);
	}

	public RightDelteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rightViewWidth = (int) (RIGHT_VIEW_WIDTH_DP * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	private View rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			touchedRow = rowAt(downX, downY);
			// A touch outside the open row closes that row, and intercepting this down keeps it
			// from reaching the touched row's children.
			if (openedRow != null && openedRow != touchedRow) {
				openedRow.scrollTo(0, 0);
				openedRow = null;
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			// The horizontal move must exceed both the touch slop and the vertical move, so
			// vertical drags still scroll the list.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				sliding = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (sliding && touchedRow != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				int base = touchedRow == openedRow ? rightViewWidth : 0;
				// The offset follows the finger from where the row started and is clamped to
				// 0..rightViewWidth; for example, with a width of 240, dragging an open row 100 px
				// right gives 240 - 100 = 140.
				int x = (int) Math.max(0, Math.min(rightViewWidth, base - (ev.getX() - downX)));
				touchedRow.scrollTo(x, 0);
				return true;
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// The row snaps at half the width: with 240, an offset of 121 opens the row and
				// 120 closes it.
				if (touchedRow.getScrollX() > rightViewWidth / 2) {
					touchedRow.scrollTo(rightViewWidth, 0);
					openedRow = touchedRow;
				} else {
					touchedRow.scrollTo(0, 0);
					if (openedRow == touchedRow) {
						openedRow = null;
					}
				}
				sliding = false;
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
