/*
 * Each cell is a plain View whose background is a rounded GradientDrawable filled with one of the
 * given colours, and the cell at currentIndex also gets a blue stroke. setCurrentIndex only stores
 * the index, so the caller must notify the adapter for the border to move.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 手写板的颜色选择：每格一个色块，当前选中的色块带边框
 */
public class GridViewAdapterColor extends BaseAdapter {

	private final Context context;
	private final int[] colors;
	/**
	 * Starts at 0, so the first colour is marked before any choice is made.
	 */
	private int currentIndex;

	public GridViewAdapterColor(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public int getCount() {
		return colors == null ? 0 : colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : new View(context);
		// 36dp tall; at density 2 that is 72px, which gives a corner radius of 12 and a stroke of
		// max(2, 72/10) = 7.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		// A new drawable is made each time, so a reused cell keeps no stroke from its previous
		// position.
		GradientDrawable d = new GradientDrawable();
		d.setColor(colors[position]);
		d.setCornerRadius(size / 6f);
		if (position == currentIndex) {
			d.setStroke(Math.max(2, size / 10), Color.rgb(0x33, 0x99, 0xFF));
		}
		view.setBackground(d);
		return view;
	}
}
