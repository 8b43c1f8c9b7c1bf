/*
 * Offers a grid of stroke-width choices. Each cell is a new View that draws a black anti-aliased
 * dot as wide as its entry in sizes, in a cell 36dp tall and as wide as the column. getView gives
 * the cell at currentIndex a light blue background, so the owner sets the index and then redraws
 * the grid.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 手写板的笔画粗细选择：每格画一个与笔画一样粗的圆点，当前选中的格子带底色
 */
public class GridViewAdapterSize extends BaseAdapter {

	private final Context context;
	private final int[] sizes;
	/**
	 * Starts at 0, so the first cell is tinted until setCurrentIndex is called. It is not checked
	 * against the length of sizes.
	 */
	private int currentIndex;

	public GridViewAdapterSize(Context context, int[] sizes) {
		this.context = context;
		this.sizes = sizes;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public int getCount() {
		return sizes == null ? 0 : sizes.length;
	}

	@Override
	public Object getItem(int position) {
		return sizes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int dot = sizes[position];
		View view = new View(context) {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				paint.setColor(Color.BLACK);
				// The radius is half the size with a floor of 1px, so the dot's diameter matches
				// the stroke. Size 6 gives radius 3, and size 1 gives 1 rather than 0.5.
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(1f, dot / 2f), paint);
			}
		};
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		view.setBackgroundColor(position == currentIndex ? Color.rgb(0xDD, 0xEE, 0xFF) : Color.TRANSPARENT);
		return view;
	}
}
