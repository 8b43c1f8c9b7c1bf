/*
 * A long press seen by the gesture detector, which is fed from both intercept and touch handling,
 * calls startDrag. startDrag copies the row into a bitmap and hides the row. While dragging, every
 * touch goes to onTouchEvent, which tracks the finger's y and redraws, and dispatchDraw paints the
 * copy above the rows. endDrag maps the release point to a position, restores the rows and reports
 * both positions counted without header rows.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by hand: a long press lifts the row, a copy of it follows the
 * finger (the list scrolls near its edges), and letting go reports the row's old and new position
 * to the DropListener, which moves the item in its data and refreshes the adapter.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;
	private GestureDetector gestureDetector;

	private int dragFrom = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int dragY;
	private int touchOffsetY;
	private Paint dragPaint;

	public DragSortListView(Context context) {
		super(context);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		dragPaint = new Paint();
		// Alpha 200 of 255 lets the rows beneath show through the dragged copy.
		dragPaint.setAlpha(200);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				startDrag((int) e.getX(), (int) e.getY());
			}
		});
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public boolean isDragging() {
		return dragFrom != INVALID_POSITION;
	}

	private void startDrag(int x, int y) {
		// Without a listener a drop could not be reported, so no drag starts.
		if (!dragEnabled || dropListener == null) {
			return;
		}
		// Header and footer rows cannot be lifted; with 1 header, 10 items and 1 footer, only
		// positions 1 to 10 qualify.
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return;
		}
		// The child index is the position minus the first visible position, because the list holds
		// only on-screen rows.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragFrom = position;
		// Keeps the copy where the finger grabbed it: a press 20 px below the row's top keeps the
		// bitmap's top 20 px above the finger.
		touchOffsetY = y - row.getTop();
		dragY = y;
		row.setVisibility(View.INVISIBLE);
		// Stops a scrolling parent from taking over the gesture during the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Once a drag starts, the list claims every further event so its children no longer see
		// them.
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that no child handled reach the detector here; if it starts a drag, the same
		// event goes on into the switch.
		if (!isDragging()) {
			gestureDetector.onTouchEvent(ev);
			if (!isDragging()) {
				return super.onTouchEvent(ev);
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			// Near the edges the list scrolls so that far rows can be reached.
			int edge = getHeight() / 6;
			if (dragY < edge) {
				smoothScrollBy(-edge / 3, 50);
			} else if (dragY > getHeight() - edge) {
				smoothScrollBy(edge / 3, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			endDrag((int) ev.getX(), (int) ev.getY(), true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag((int) ev.getX(), (int) ev.getY(), false);
			break;
		}
		return true;
	}

	private void endDrag(int x, int y, boolean drop) {
		int from = dragFrom;
		// Clamping x into the list's width lets a release beside the list still hit a row; a y
		// above or below all rows maps to the first or last visible position.
		int to = pointToPosition(Math.max(0, Math.min(x, getWidth() - 1)), y);
		if (to == INVALID_POSITION) {
			to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// The target is then clamped to the item range, never onto a header or footer.
		to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
		// Cleared before the listener runs, so isDragging() is false inside drop.
		dragFrom = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		// Every child is shown again, since the hidden row may have been reused for another
		// position while the list scrolled.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
		// With one header, list positions 3 and 1 become drop(2, 0); a cancel or an unchanged
		// position reports nothing.
		if (drop && dropListener != null && from != to) {
			dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn at x 0 after the children, so the copy floats above the rows.
			canvas.drawBitmap(dragBitmap, 0, dragY - touchOffsetY, dragPaint);
		}
	}
}
