package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.BaseAdapter;

import java.util.Calendar;

/**
 * Pull-to-refresh / load-more list whose rows can be swiped sideways (see
 * SwipeListViewTouchListener): rows with a front view (id front) over a back view (id back)
 * open to show the back view's buttons. Taps on a front view go to the SwipeListViewListener as
 * onClickFrontView. With isShowWaterMark set, a tilted watermark (setWaterMartContent and the
 * date) is painted under the rows.
 */
public class SwipeListView extends PullRefreshAndBottomLoadListView {

	/** Per-row left offset: a value >= 0 replaces the list's offsetLeft for that row. */
	public interface OffSet {
		int leftOffSet(int position);
	}

	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;
	public static final int SWIPE_ACTION_CHOICE = 2;
	public static final int SWIPE_ACTION_NONE = 3;

	/** Whether the watermark is painted. */
	public boolean isShowWaterMark;

	private SwipeListViewTouchListener touchListener;
	private SwipeListViewListener swipeListViewListener;
	private OffSet offSet;
	private String waterMarkContent = "";
	private String time = "";
	private final TextPaint waterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public SwipeListView(Context context) {
		super(context);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchListener = new SwipeListViewTouchListener(this);
		waterPaint.setColor(Color.parseColor("#ddd8d8d8"));
		waterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		Calendar c = Calendar.getInstance();
		time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public SwipeListViewListener getSwipeListViewListener() {
		return swipeListViewListener;
	}

	public void setOffSet(OffSet offSet) {
		this.offSet = offSet;
	}

	public OffSet getOffSet() {
		return offSet;
	}

	public void setSwipeMode(int swipeMode) {
		touchListener.swipeMode = swipeMode;
	}

	public int getSwipeMode() {
		return touchListener.swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.swipeActionRight = swipeActionRight;
	}

	/** Width that the front view keeps on screen when a row opens to the left. */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.leftOffset = offsetLeft;
	}

	/** Offset used instead for rows whose back view is hidden (nothing to reveal). */
	public void setOffsetLeft2(float offsetLeft2) {
		touchListener.leftOffset2 = offsetLeft2;
	}

	/** Width that the front view keeps on screen when a row opens to the right. */
	public void setOffsetRight(float offsetRight) {
		touchListener.rightOffset = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		if (animationTime > 0) {
			touchListener.animationTime = animationTime;
		}
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setLongPressedListener(SwipeListViewTouchListener.LongPressedListener longPressedListener) {
		touchListener.longPressedListener = longPressedListener;
	}

	/** Closes the row that is open, if any. */
	public void closeOpenedItems() {
		touchListener.closeOpenedItems();
	}

	public boolean isChecked(int position) {
		return touchListener.isChecked(position);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		touchListener.resetItems();
		if (adapter != null) {
			adapter.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					touchListener.resetItems();
					if (swipeListViewListener != null) {
						swipeListViewListener.onListChanged();
					}
				}
			});
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		touchListener.syncRows();
	}

	public void setWaterMartContent(String str) {
		waterMarkContent = str == null ? "" : str;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// The touch listener sees the down and the moves first, and takes the touch from the
		// rows once a sideways swipe starts.
		if (action == MotionEvent.ACTION_DOWN) {
			touchListener.onTouch(this, ev);
		} else if (action == MotionEvent.ACTION_MOVE && touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Lets the touch listener cancel the list's own handling when a swipe starts. */
	boolean onSuperTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (isShowWaterMark && waterMarkContent.length() > 0) {
			canvas.save();
			float w = getWidth();
			float h = getHeight();
			canvas.rotate(345, w / 2, h / 2);
			float lineHeight = waterPaint.getTextSize() * 6;
			float colWidth = Math.max(waterPaint.measureText(waterMarkContent), waterPaint.measureText(time))
					+ waterPaint.getTextSize() * 3;
			boolean shift = false;
			for (float y = -h / 2; y < h * 1.5f; y += lineHeight) {
				for (float x = -w / 2 + (shift ? colWidth / 2 : 0); x < w * 1.5f; x += colWidth) {
					canvas.drawText(waterMarkContent, x, y, waterPaint);
					canvas.drawText(time, x, y + waterPaint.getTextSize() * 1.3f, waterPaint);
				}
				shift = !shift;
			}
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}
}
