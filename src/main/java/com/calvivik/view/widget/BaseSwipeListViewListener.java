/*
 * Implements SwipeListViewListener entirely as no-ops. Open, close, move, click, dismiss,
 * choice-mode and list-edge events all land in empty bodies. onChangeSwipeMode is the only
 * callback that returns a value, and it answers SWIPE_MODE_DEFAULT for every position.
 */
package com.calvivik.view.widget;

/**
 * SwipeListViewListener that ignores every event, so a listener overrides only what it needs.
 * Each row keeps the list's swipe mode.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		// A subclass can return another SwipeListView mode for chosen positions to override the
		// list's mode per row.
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}
}
