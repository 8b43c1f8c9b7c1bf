/*
 * Controls a guide arrow for the left menu list. The arrow is shown only when the rows fill the
 * list's height. While scrolling, it points up when the last row is visible and down otherwise.
 * Tapping it jumps to the last or the first row.
 */
package com.calvivik.view.listener;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvivik.view.R;

public class WorkCenterLeftOnScrollListener implements AbsListView.OnScrollListener,
		View.OnClickListener {

	private Context context;
	private ListView listView;
	private ImageView imageView;
	private int dataSize;
	private boolean shouldShowGuid = false;
	private boolean shouldToTop;

	public WorkCenterLeftOnScrollListener(Context context, ListView listView,
			ImageView imageView, int dataSize) {
		super();
		this.context = context;
		this.listView = listView;
		this.imageView = imageView;
		this.dataSize = dataSize;
		int listItemSize = context.getResources().getDimensionPixelSize(R.dimen.work_center_head_hight);
		// Example: rows of 50 px times 10 items give 500 ≥ a 480 px list, so the guide is shown.
		// Before layout getHeight() returns 0, which makes this test pass.
		if (listItemSize * dataSize >= listView.getHeight()) {
			shouldShowGuid = true;
		}
		
		if (!shouldShowGuid) {
			this.imageView.setVisibility(View.GONE);
		} else {
			this.imageView.setOnClickListener(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!shouldShowGuid) {
			return;
		}
		// The last visible position equals the last index only when the list is scrolled to the
		// bottom.
		if (view.getLastVisiblePosition() == (totalItemCount - 1)) {
			imageView.setImageResource(R.drawable.work_center_left_mune_guid_up);
			shouldToTop = false;
		} else {
			imageView.setImageResource(R.drawable.work_center_left_mune_guid_down);
			shouldToTop = true;
		}
	}

	@Override
	public void onClick(View v) {
		// shouldToTop is true while the down arrow shows, and the tap then selects the last row
		// (dataSize - 1); otherwise it returns to row 0.
		if (shouldToTop) {
			listView.setSelection(dataSize - 1);
		} else {
			listView.setSelection(0);
		}
	}
}
