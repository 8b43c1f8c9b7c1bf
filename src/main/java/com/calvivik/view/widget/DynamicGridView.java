package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calvivik.view.adapter.DynamicGridAdapterInterface;

/**
 * GridView whose items can be rearranged by dragging. A long press calls startEditMode(position)
 * (callers do it from their OnItemLongClickListener); the item then follows the finger and the
 * others move aside (the adapter reorders its list). When the finger lifts the item drops in its
 * new place, edit mode ends and the OnDropListener is told, so the caller can save the order.
 * With shouldHold set the grid takes the full height of its rows, for grids placed inside a
 * ScrollView.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	/** When true the grid measures all its rows instead of scrolling itself. */
	public boolean shouldHold;

	private OnDropListener mDropListener;
	private boolean mIsEditMode = false;
	private boolean mDragging = false;
	private BitmapDrawable mHoverCell;
	private Rect mHoverCellOriginalBounds;
	private Rect mHoverCellCurrentBounds;
	private long mMobileItemId = INVALID_ROW_ID;
	private int mDownX = -1;
	private int mDownY = -1;
	private int mLastEventX = -1;
	private int mLastEventY = -1;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDropListener(OnDropListener dropListener) {
		this.mDropListener = dropListener;
	}

	public boolean isEditMode() {
		return mIsEditMode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (shouldHold) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private DynamicGridAdapterInterface getDynamicAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
	}

	/** Starts dragging the item at position (from a long press). */
	public void startEditMode(int position) {
		DynamicGridAdapterInterface adapter = getDynamicAdapter();
		if (adapter == null || !adapter.canReorder(position)) {
			return;
		}
		mIsEditMode = true;
		requestDisallowInterceptTouchEvent(true);
		View selectedView = getChildAt(position - getFirstVisiblePosition());
		if (selectedView == null) {
			return;
		}
		mMobileItemId = getAdapter().getItemId(position);
		mHoverCell = getHoverCell(selectedView);
		selectedView.setVisibility(View.INVISIBLE);
		mDragging = true;
		if (mLastEventX < 0) {
			mLastEventX = selectedView.getLeft() + selectedView.getWidth() / 2;
			mLastEventY = selectedView.getTop() + selectedView.getHeight() / 2;
		}
		mDownX = mLastEventX;
		mDownY = mLastEventY;
		invalidate();
	}

	/** Ends edit mode without a drop. */
	public void stopEditMode() {
		mIsEditMode = false;
		requestDisallowInterceptTouchEvent(false);
		if (mDragging) {
			endDrag(false);
		}
	}

	private BitmapDrawable getHoverCell(View v) {
		int w = v.getWidth();
		int h = v.getHeight();
		int top = v.getTop();
		int left = v.getLeft();
		Bitmap b = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
		mHoverCellOriginalBounds = new Rect(left, top, left + w, top + h);
		mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
		drawable.setBounds(mHoverCellCurrentBounds);
		drawable.setAlpha(200);
		return drawable;
	}

	private View getViewForId(long itemId) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return null;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (adapter.getItemId(first + i) == itemId) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private int getPositionForId(long itemId) {
		View v = getViewForId(itemId);
		return v == null ? -1 : getPositionForView(v);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();
				mLastEventX = mDownX;
				mLastEventY = mDownY;
				break;
			case MotionEvent.ACTION_MOVE:
				mLastEventX = (int) event.getX();
				mLastEventY = (int) event.getY();
				if (mDragging && mHoverCell != null) {
					int deltaX = mLastEventX - mDownX;
					int deltaY = mLastEventY - mDownY;
					mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left + deltaX,
							mHoverCellOriginalBounds.top + deltaY);
					mHoverCell.setBounds(mHoverCellCurrentBounds);
					invalidate();
					handleCellSwitch();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// The grid's own touch state (pressed item, pending long press) is reset.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					endDrag(true);
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/** Moves the dragged item to the cell under the hover image's centre. */
	private void handleCellSwitch() {
		int originalPosition = getPositionForId(mMobileItemId);
		if (originalPosition < 0) {
			return;
		}
		int targetPosition = pointToPosition(mHoverCellCurrentBounds.centerX(), mHoverCellCurrentBounds.centerY());
		DynamicGridAdapterInterface adapter = getDynamicAdapter();
		if (targetPosition == INVALID_POSITION || targetPosition == originalPosition || adapter == null
				|| !adapter.canReorder(targetPosition)) {
			return;
		}
		View target = getChildAt(targetPosition - getFirstVisiblePosition());
		adapter.reorderItems(originalPosition, targetPosition);
		if (target != null) {
			// The hover image keeps following the finger from the new cell.
			mDownX = mLastEventX;
			mDownY = mLastEventY;
			mHoverCellOriginalBounds.set(mHoverCellCurrentBounds);
		}
		// After the relayout the moved item's new cell stays hidden under the hover image.
		post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setVisibility(View.VISIBLE);
				}
				View mobile = getViewForId(mMobileItemId);
				if (mobile != null && mDragging) {
					mobile.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void endDrag(boolean dropped) {
		mDragging = false;
		mIsEditMode = false;
		mHoverCell = null;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		mMobileItemId = INVALID_ROW_ID;
		requestDisallowInterceptTouchEvent(false);
		invalidate();
		if (dropped && mDropListener != null) {
			mDropListener.onActionDrop();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHoverCell != null) {
			mHoverCell.draw(canvas);
		}
	}
}
