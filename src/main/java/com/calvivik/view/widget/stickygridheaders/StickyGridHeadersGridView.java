package com.calvivik.view.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 带悬浮组头的网格：适配器为 StickyGridHeadersSimpleAdapter 时，在顶部固定画出
 * 第一个可见项所属分组的组头；下一组的第一行到达顶部时把组头向上推出。
 */
public class StickyGridHeadersGridView extends GridView {

	private StickyGridHeadersSimpleAdapter headerAdapter;
	private View headerView;
	private long headerId = Long.MIN_VALUE;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = adapter instanceof StickyGridHeadersSimpleAdapter ? (StickyGridHeadersSimpleAdapter) adapter : null;
		headerView = null;
		headerId = Long.MIN_VALUE;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerAdapter == null || getChildCount() == 0 || headerAdapter.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (first < 0 || first >= headerAdapter.getCount()) {
			return;
		}
		long id = headerAdapter.getHeaderId(first);
		if (headerView == null || id != headerId) {
			headerView = headerAdapter.getHeaderView(first, headerView, this);
			headerId = id;
		}
		if (headerView == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		headerView.layout(0, 0, width, height);

		// 下一组的第一项已进入组头区域时把组头向上推
		int top = 0;
		int columns = Math.max(1, getNumColumns());
		for (int i = 0; i < getChildCount(); i += columns) {
			int position = first + i;
			if (position >= headerAdapter.getCount()) {
				break;
			}
			if (headerAdapter.getHeaderId(position) != id) {
				View row = getChildAt(i);
				if (row.getTop() < height) {
					top = row.getTop() - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		headerView.draw(canvas);
		canvas.restore();
	}
}
