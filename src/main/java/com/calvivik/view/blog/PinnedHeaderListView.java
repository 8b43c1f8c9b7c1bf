/*
 * Draws one header view pinned over the top of a pull-refresh list, and lets a listener decide,
 * from the first visible position, whether the header is hidden, fixed at the top, or being pushed
 * up by the next section. This class measures and lays out the header itself in onMeasure and
 * onLayout, and dispatchDraw paints it after the rows so it overlays them. controlPinnedHeader
 * runs after every layout with the first visible position, and it is public so an owner can also
 * call it; -1 hides the header. mHeaderViewVisible carries each decision from controlPinnedHeader
 * to dispatchDraw.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

/**
 * 带悬浮头的下拉刷新列表：列表顶部固定显示一个头(如日期分隔)，
 * 头的显示状态和内容由 PinnedHeaderAdapterListener 按当前第一个可见项决定，
 * 下一组的分隔到达顶部时把头向上推出。
 */
public class PinnedHeaderListView extends PullRefreshAndBottomLoadListView {

	/** 不显示悬浮头 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 悬浮头固定在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 悬浮头被下一组向上推 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Full opacity passed to configurePinnedHeader; only the push-up case passes a smaller value.
	 */
	private static final int MAX_ALPHA = 255;

	/**
	 * An implementer maps a list position to one of the three PINNED_HEADER_* constants and fills
	 * the header for that position.
	 */
	public interface PinnedHeaderAdapterListener {
		/**
		 * @param position 列表中的位置(含刷新头)
		 * @return PINNED_HEADER_GONE / PINNED_HEADER_VISIBLE / PINNED_HEADER_PUSHED_UP
		 */
		int getPinnedHeaderState(int position);

		/** 按位置设置悬浮头的内容 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View mHeaderView;
	/**
	 * Written only by controlPinnedHeader and read by dispatchDraw; it stays false until the first
	 * non-GONE state.
	 */
	private boolean mHeaderViewVisible;
	/**
	 * Cached from the last onMeasure and used for every layout of the header, so it is 0 until the
	 * list has been measured once with a header set.
	 */
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private PinnedHeaderAdapterListener mListener;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null stops the header from being measured, laid out or drawn, because all three
	 * paths check mHeaderView; requestLayout makes the new header get measured.
	 */
	public void setPinnedHeader(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public void setPinnedHeaderAdapterListener(PinnedHeaderAdapterListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so the header's width follows the list's width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Rows may have moved during layout, so the header state is worked out again after
			// each pass.
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一个可见项更新悬浮头；position 为 -1 时隐藏
	 */
	public void controlPinnedHeader(int position) {
		if (mHeaderView == null) {
			return;
		}
		// A missing listener or a negative position forces GONE, so the listener is never asked
		// about -1.
		int state = (mListener == null || position < 0) ? PINNED_HEADER_GONE : mListener.getPinnedHeaderState(position);
		switch (state) {
		case PINNED_HEADER_VISIBLE:
			mListener.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// Re-layout only when a push-up left it off the top, so repeated calls cost no layout.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderViewVisible = true;
			break;
		// The header's bottom follows the first row's bottom. Example: header height 40 and first
		// row bottom 30 give y = -10, a header laid out from -10 to 30, and alpha 255 * 30 / 40 =
		// 191. A bottom of 40 or more gives y = 0 at full alpha.
		case PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			// This starting value is overwritten in every branch below.
			int y = mHeaderViewHeight;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				if (bottom < mHeaderViewHeight) {
					y = bottom - mHeaderViewHeight;
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
				} else {
					y = 0;
				}
			} else {
				// With no rows on screen the header stays at the top at full opacity.
				y = 0;
			}
			mListener.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderViewVisible = true;
			break;
		}
		default:
			mHeaderView.setVisibility(View.GONE);
			mHeaderViewVisible = false;
			break;
		}
		// Forces dispatchDraw to run with the new visibility and position.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			// Drawn after super.dispatchDraw, so the header is painted over the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
