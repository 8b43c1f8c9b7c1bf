/*
 * Refreshes the visible rows of a SwipeListView once scrolling stops, if the list reports that it
 * should; other list types and scroll states are ignored.
 */
package com.calvivik.view.listener;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.util.HrmResourceListViewUtils;
import com.calvivik.view.widget.SwipeListView;

public class OnScrollRefreshDataListener implements OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view instanceof SwipeListView && scrollState == SCROLL_STATE_IDLE) {
			SwipeListView swipeListView = (SwipeListView) view;
			boolean isShouldRefresh = swipeListView.isShouldRefreshDataWithScrolled();
			if (isShouldRefresh) {
				// The swipe adapter is cast to WorkCenterHRListAdapter, so a list backed by
				// another adapter type throws ClassCastException here.
				HrmResourceListViewUtils.rxRefreshVisibleViewData((ListView) view,
						(WorkCenterHRListAdapter) swipeListView.getSwipeAdapter());
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
