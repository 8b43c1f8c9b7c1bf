package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;

/**
 * The old module lists: pulling the top down and letting go refreshes (OnRefreshListener.onRefresh),
 * and a "more" row at the bottom, shown while hasNext(true), loads the next page
 * (onLoadPageItemList). The screen ends each with onRefreshComplete / onMoreComplete, which may set
 * the two info lines (e.g. last update and record count). The pull header is RefreshableCalListView's.
 */
public class PullToRefreshListView extends RefreshableCalListView {

	public interface OnRefreshListener extends RefreshableCalListView.OnRefreshListener {
		public void onLoadPageItemList();
	}

	private OnRefreshListener refreshListener;
	private TextView headInfo;

	private LinearLayout footView;
	private TextView footTips;
	private TextView footInfo;
	private ProgressBar footProgress;
	private boolean hasNext;
	private boolean loadingMore;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		headInfo = new TextView(context);
		headInfo.setVisibility(View.GONE);
		addHeadLine(headInfo);

		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(padding, padding, padding, padding);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgress.setVisibility(View.GONE);
		footView.addView(footProgress);
		LinearLayout footTexts = new LinearLayout(context);
		footTexts.setOrientation(LinearLayout.VERTICAL);
		footTexts.setGravity(Gravity.CENTER);
		footTexts.setPadding(padding, 0, 0, 0);
		footTips = new TextView(context);
		footTips.setText(R.string.pull_load_more);
		footInfo = new TextView(context);
		footInfo.setVisibility(View.GONE);
		footTexts.addView(footTips);
		footTexts.addView(footInfo);
		footView.addView(footTexts);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onMore();
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		setonRefreshListener(refreshListener);
	}

	/**
	 * Shows or hides the "more" row.
	 */
	public void hasNext(boolean hasNext) {
		this.hasNext = hasNext;
		if (hasNext && getFooterViewsCount() == 0) {
			addFooterView(footView, null, false);
		} else if (!hasNext && getFooterViewsCount() > 0) {
			removeFooterView(footView);
		}
	}

	/**
	 * Starts a refresh as if the list had been pulled.
	 */
	public void onRefresh() {
		startRefresh();
	}

	/**
	 * Loads the next page, once at a time and only while there is one.
	 */
	public void onMore() {
		if (loadingMore || !hasNext) {
			return;
		}
		loadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footTips.setText(R.string.loading);
		if (refreshListener != null) {
			refreshListener.onLoadPageItemList();
		}
	}

	@Override
	public void onRefreshComplete() {
		onRefreshComplete(null, null);
	}

	public void onRefreshComplete(String tips, String info) {
		super.onRefreshComplete();
		setInfo(headInfo, tips, info);
	}

	public void onMoreComplete() {
		onMoreComplete(null, null);
	}

	public void onMoreComplete(String tips, String info) {
		loadingMore = false;
		footProgress.setVisibility(View.GONE);
		footTips.setText(R.string.pull_load_more);
		setInfo(footInfo, tips, info);
	}

	private void setInfo(TextView view, String tips, String info) {
		StringBuilder sb = new StringBuilder();
		if (tips != null) {
			sb.append(tips);
		}
		if (info != null) {
			sb.append(info);
		}
		view.setText(sb.toString());
		view.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
