/*
 * Builds a scrollable tab strip. setAdapter turns each adapter view into a tab inside one
 * horizontal container. Tapping a tab marks it selected, centres it by scrolling and then calls
 * the listener, which is read at tap time and so can be set later. The optional arrow views are
 * shown or hidden from the scroll offset on every scroll, on each refill and when they are handed
 * in.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A horizontal tab strip built from an adapter's views. Tapping a tab selects it and reports its
 * position; the "previous" and "next" arrows show only while there is more of the strip to scroll
 * to on their side.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		public void click(int position);
	}

	private LinearLayout container;
	private ImageView leftImage;
	private ImageView rightImage;
	private OnItemClickListener onItemClickListener;
	/**
	 * -1 means no tab is selected.
	 */
	private int selectedPosition = -1;

	public NavigationHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the container grow wider than the strip, which is what makes it
		// scroll.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageView(ImageView leftImage, ImageView rightImage) {
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		updateArrows();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Rebuilds the tabs from the adapter; selected is the tab shown as selected (-1 for none).
	 */
	public void setAdapter(BaseAdapter adapter, int selected) {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// A null convertView makes the adapter build a fresh view for each tab, since the old
			// tabs were just removed.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelected(position);
					if (onItemClickListener != null) {
						onItemClickListener.click(position);
					}
				}
			});
			container.addView(item);
		}
		setSelected(selected);
		// Posted so the arrows are worked out after layout; until then the container and strip
		// widths may still be zero or stale.
		post(new Runnable() {
			@Override
			public void run() {
				updateArrows();
			}
		});
	}

	private void setSelected(int position) {
		selectedPosition = position;
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(i == position);
		}
		// Out-of-range positions, -1 included, only clear every tab's selection and cause no
		// scroll.
		if (position >= 0 && position < container.getChildCount()) {
			final View child = container.getChildAt(position);
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab, clamped at 0: with the strip 300 wide and a tab 100 wide at
					// left 500, the target is 500 - (300 - 100) / 2 = 400.
					smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
				}
			});
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	private void updateArrows() {
		// maxScroll is how far the content can scroll; zero or less means every tab fits, so the
		// right arrow stays hidden.
		int maxScroll = container.getWidth() - getWidth();
		if (leftImage != null) {
			leftImage.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (rightImage != null) {
			rightImage.setVisibility(maxScroll > 0 && getScrollX() < maxScroll ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
