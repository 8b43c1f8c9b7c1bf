package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;

/**
 * 下拉刷新ListView. Pulling the list down from its top shows a header; releasing it far enough
 * starts a refresh: the header stays with a progress bar and the OnRefreshListener is called.
 * The owner must call onRefreshComplete() when the data is loaded. onRefreshStart() shows the
 * refreshing header without a pull (for a refresh the screen starts itself, followed by
 * onRefresh()). headView is the list's header container; views added to it (addHeadChild)
 * show under the refresh indicator.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Receives the scroll events of the list, which uses its own OnScrollListener. */
	public interface ListViewScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The finger moves this many pixels for each pixel the header is pulled. */
	private static final int RATIO = 2;

	/** True while a page is being loaded (set by the load-more logic and by callers). */
	public boolean isLoading;
	/** Header container: refresh indicator on top, then any views the screen adds. */
	public LinearLayout headView;

	private LinearLayout refreshView;
	private TextView tipsTextview;
	private ProgressBar progressBar;
	private int headContentHeight;
	private int state = DONE;
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;
	private ListViewScrollListener listViewScrollListener;

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		refreshView = new LinearLayout(context);
		refreshView.setOrientation(LinearLayout.HORIZONTAL);
		refreshView.setGravity(Gravity.CENTER);
		refreshView.setPadding(0, pad, 0, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		refreshView.addView(progressBar);
		tipsTextview = new TextView(context);
		tipsTextview.setTextColor(Color.GRAY);
		tipsTextview.setPadding(pad, 0, 0, 0);
		refreshView.addView(tipsTextview);
		headView.addView(refreshView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		refreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = refreshView.getMeasuredHeight();
		setRefreshPadding(-headContentHeight);
		addHeaderView(headView, null, false);
		super.setOnScrollListener(this);
		changeHeaderViewByState();
	}

	private void setRefreshPadding(int top) {
		refreshView.setPadding(refreshView.getPaddingLeft(), top, refreshView.getPaddingRight(),
				refreshView.getPaddingBottom());
	}

	/** Adds a view to the list header, under the refresh indicator. */
	public void addHeadChild(View child) {
		headView.addView(child);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setListViewScrollListener(ListViewScrollListener listViewScrollListener) {
		this.listViewScrollListener = listViewScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		if (listViewScrollListener != null) {
			listViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listViewScrollListener != null) {
			listViewScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					notifyRefresh();
				}
				isRecored = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored && !isLoading) {
					int pulled = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (pulled < headContentHeight && pulled > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						setRefreshPadding(pulled - headContentHeight);
					}
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
			case RELEASE_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("\u677e\u5f00\u5237\u65b0");// 松开刷新
				break;
			case PULL_TO_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("\u4e0b\u62c9\u5237\u65b0");// 下拉刷新
				break;
			case REFRESHING:
				setRefreshPadding(0);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextview.setText(R.string.loading);
				break;
			case DONE:
			default:
				setRefreshPadding(-headContentHeight);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setText("\u4e0b\u62c9\u5237\u65b0");
				break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** Shows the refreshing header, for a refresh the screen starts itself. */
	public void onRefreshStart() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/** Starts a refresh: shows the refreshing header and calls the OnRefreshListener. */
	public void onRefresh() {
		if (state != REFRESHING) {
			state = REFRESHING;
			changeHeaderViewByState();
		}
		notifyRefresh();
	}

	/** Must be called when a refresh ends: hides the header. */
	public void onRefreshComplete() {
		state = DONE;
		isRecored = false;
		changeHeaderViewByState();
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** Ends a pull in progress, as if the finger had been lifted without releasing to refresh. */
	public void upEvent() {
		isRecored = false;
		if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
			state = DONE;
			changeHeaderViewByState();
		}
	}
}
