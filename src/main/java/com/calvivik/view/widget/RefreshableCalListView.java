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
 * Schedule list of the calendar with pull-to-refresh: pulling the first row down past the header
 * height and letting go calls OnRefreshListener.onRefresh; the listener must end with
 * onRefreshComplete, which hides the header again. PullToRefreshListView (the old module lists) adds
 * an info line under the header's tips and a "more" row.
 */
public class RefreshableCalListView extends ListView {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** Pulled distance is divided by this, so the header follows the finger at a third. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private LinearLayout headTexts;
	private TextView tipsText;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = STATE_DONE;
	private float startY;
	private boolean recording;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public RefreshableCalListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableCalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableCalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar);
		headTexts = new LinearLayout(context);
		headTexts.setOrientation(LinearLayout.VERTICAL);
		headTexts.setGravity(Gravity.CENTER);
		headTexts.setPadding(padding, padding, padding, padding);
		tipsText = new TextView(context);
		headTexts.addView(tipsText);
		headView.addView(headTexts);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	/**
	 * Adds a line under the header's tips (a subclass's; added hidden, it does not change the pull height).
	 */
	protected void addHeadLine(TextView line) {
		headTexts.addView(line);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * Shows the header as refreshing and calls the listener, as letting go of a pull does.
	 */
	protected void startRefresh() {
		changeState(STATE_REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0 && !recording) {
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
						setSelection(0);
					} else if (state != STATE_DONE) {
						changeState(STATE_DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					startRefresh();
				} else if (state == STATE_PULL) {
					changeState(STATE_DONE);
				}
				recording = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case STATE_PULL:
			progressBar.setVisibility(View.GONE);
			tipsText.setText(R.string.pull_to_refresh);
			break;
		case STATE_RELEASE:
			progressBar.setVisibility(View.GONE);
			tipsText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.loading);
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			progressBar.setVisibility(View.GONE);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	/**
	 * Ends a refresh started by the pull and hides the header.
	 */
	public void onRefreshComplete() {
		changeState(STATE_DONE);
	}
}
