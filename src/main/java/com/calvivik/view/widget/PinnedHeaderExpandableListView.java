/*
 * Draws one header view pinned over an expandable list. The list is its own scroll listener, and
 * each onScroll calls configureHeaderView with the first visible row. That asks the adapter, when
 * it implements HeaderAdapter, for a state, fills in the header and places it at the top or
 * shifted up; dispatchDraw then paints it over the rows. A tap on the pinned header toggles its
 * group and records the new status through the adapter.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group header stays pinned at the top while its children scroll
 * under it, and is pushed up by the next group. The adapter says per position whether the header
 * is hidden, shown or being pushed up, and fills it in configureHeader. Tapping the pinned header
 * collapses or expands its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Implemented by the list's adapter; with an adapter that doesn't implement it, no header is
	 * shown.
	 */
	public interface HeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Returns one of the three PINNED_HEADER constants; any other value hides the header.
		 */
		public int getHeaderState(int groupPosition, int childPosition);

		/**
		 * alpha runs from 0 to 255 and falls as the header is pushed out of view.
		 */
		public void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * Status 1 marks the group as expanded and any other value as collapsed, as
		 * toggleHeaderGroup reads it.
		 */
		public void setGroupClickStatus(int groupPosition, int status);

		public int getGroupClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private HeaderAdapter headerAdapter;
	private OnScrollListener outerScrollListener;
	private float downX, downY;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		// Registered through super, so the overridden setOnScrollListener doesn't store this view
		// as the outer listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the caller's listener; the list's real listener stays this view, so header
		// updates keep running and onScroll forwards to the caller.
		outerScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs so that onLayout and configureHeaderView can
			// place the header by hand.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows, hides or pushes the pinned header for the row at the given flat position.
	 */
	public void configureHeaderView(int firstVisiblePosition) {
		if (headerView == null || headerAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			headerVisible = false;
			return;
		}
		// Turns the flat row position into a group and child; a group row gives child -1.
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = getPackedPositionGroup(packed);
		int childPosition = getPackedPositionChild(packed);
		// A negative group means the row belongs to no group, so there is nothing to pin.
		if (groupPosition < 0) {
			headerVisible = false;
			return;
		}
		int state = headerAdapter.getHeaderState(groupPosition, childPosition);
		switch (state) {
		case HeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case HeaderAdapter.PINNED_HEADER_VISIBLE:
			headerAdapter.configureHeader(headerView, groupPosition, childPosition, MAX_ALPHA);
			// Laid out again only when the header has moved, which saves layout work on each
			// scroll event.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// With no first row it falls back to headerHeight, which keeps the header fully shown.
			int bottom = firstView != null ? firstView.getBottom() : headerHeight;
			int y;
			int alpha;
			// The row below is pushing in: e.g. header 60 tall and first row bottom 45 give y =
			// -15 and alpha = 255 * 45 / 60 = 191.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			headerAdapter.configureHeader(headerView, groupPosition, childPosition, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible && headerView != null) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible && headerView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// A down inside the header is consumed, so the row underneath doesn't react to it.
				if (downX <= headerWidth && downY <= headerView.getBottom()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				// A tap counts only if it starts and ends within the header and moves less than
				// the header's width across and its height down.
				if (downY <= headerView.getBottom() && Math.abs(x - downX) < headerWidth
						&& y <= headerView.getBottom() && Math.abs(y - downY) < headerHeight) {
					toggleHeaderGroup();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void toggleHeaderGroup() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(packed);
		if (groupPosition < 0 || headerAdapter == null) {
			return;
		}
		// Status 1 collapses the group, any other value expands it, and the adapter's status is
		// updated to match.
		if (headerAdapter.getGroupClickStatus(groupPosition) == 1) {
			collapseGroup(groupPosition);
			headerAdapter.setGroupClickStatus(groupPosition, 0);
		} else {
			expandGroup(groupPosition);
			headerAdapter.setGroupClickStatus(groupPosition, 1);
		}
		// Scrolls so the toggled group's row is at the top of the list.
		setSelectedGroup(groupPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is updated before the outer listener hears about the scroll.
		configureHeaderView(firstVisibleItem);
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
