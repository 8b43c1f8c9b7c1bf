package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;

/**
 * The old module lists: pulling the top down and letting go refreshes (OnRefreshListener.onRefresh),
 * and a "more" row at the bottom, shown while hasNext(true), loads the next page
 * (onLoadPageItemList). The screen ends each with onRefreshComplete / onMoreComplete, which may set
 * the two info lines (e.g. last update and record count).
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadPageItemList();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int RATIO = 3;

	private OnRefreshListener refreshListener;
	private LinearLayout headView;
	private TextView headTips;
	private TextView headInfo;
	private ProgressBar headProgress;
	private int headHeight;
	private int state = STATE_DONE;
	private boolean recording;
	private float startY;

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

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(View.GONE);
		headView.addView(headProgress);
		LinearLayout headTexts = new LinearLayout(context);
		headTexts.setOrientation(LinearLayout.VERTICAL);
		headTexts.setGravity(Gravity.CENTER);
		headTexts.setPadding(padding, padding, padding, padding);
		headTips = new TextView(context);
		headInfo = new TextView(context);
		headInfo.setVisibility(View.GONE);
		headTexts.addView(headTips);
		headTexts.addView(headInfo);
		headView.addView(headTexts);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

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
		changeState(STATE_REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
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

	public void onRefreshComplete() {
		onRefreshComplete(null, null);
	}

	public void onRefreshComplete(String tips, String info) {
		changeState(STATE_DONE);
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

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != STATE_REFRESHING) {
				int pulled = (int) ((ev.getY() - startY) / RATIO);
				if (pulled > 0) {
					changeState(pulled >= headHeight ? STATE_RELEASE : STATE_PULL);
					headView.setPadding(0, pulled - headHeight, 0, 0);
				} else if (state != STATE_DONE) {
					changeState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_RELEASE) {
				onRefresh();
			} else if (state == STATE_PULL) {
				changeState(STATE_DONE);
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case STATE_PULL:
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE:
			headProgress.setVisibility(View.GONE);
			headTips.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText(R.string.loading);
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			headProgress.setVisibility(View.GONE);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
