/*
 * Stand-in for com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader (open-source header view for a
 * RecyclerView, not on Maven Central): a header inflated from a layout and shown above the RecyclerView
 * it is attached to. The first row is pushed down by the header's height and the header scrolls with
 * the list.
 */
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

	private RecyclerView recycler;

	public RecyclerViewHeader(Context context) {
		super(context);
	}

	/** A header holding the views of the given layout */
	public static RecyclerViewHeader fromXml(Context context, int layoutRes) {
		RecyclerViewHeader header = new RecyclerViewHeader(context);
		LayoutInflater.from(context).inflate(layoutRes, header, true);
		return header;
	}

	/** Places the header above the list (the list must have a parent) */
	public void attachTo(RecyclerView recyclerView) {
		this.recycler = recyclerView;
		ViewGroup parent = (ViewGroup) recyclerView.getParent();
		if (parent == null) {
			return;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		int index = parent.indexOfChild(recyclerView);
		if (parent instanceof LinearLayout) {
			// a vertical LinearLayout: the header simply sits before the list
			parent.addView(this, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return;
		}
		// FrameLayout / RelativeLayout: overlay the header and make room for it in the list
		parent.addView(this, index + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.top = getHeight();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				setTranslationY(-rv.computeVerticalScrollOffset());
			}
		});
	}

	public RecyclerView getRecyclerView() {
		return recycler;
	}
}
