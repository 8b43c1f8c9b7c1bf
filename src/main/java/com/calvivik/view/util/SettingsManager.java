/*
 * Holds process-wide SwipeListView settings in one lazily created instance. Mode fields take the
 * SWIPE_MODE_* codes and action fields the SWIPE_ACTION_* codes. Setters store any int without
 * range checks, and readers see whatever was last set, so a change affects every list that reads
 * these values afterwards.
 */
package com.calvivik.view.util;

/**
 * 可滑动列表（SwipeListView）的共用设置：两侧都可滑出操作按钮，长按也能打开。
 */
public class SettingsManager {

	/**
	 * Swipe-mode codes, stored in swipeMode.
	 */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/**
	 * Action codes for what a swipe does on each side.
	 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;
	public static final int SWIPE_ACTION_CHOICE = 2;
	public static final int SWIPE_ACTION_NONE = 3;

	private static SettingsManager instance;

	/**
	 * Defaults: mode SWIPE_MODE_LEFT, with both side actions set to reveal.
	 */
	private int swipeMode = SWIPE_MODE_LEFT;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * Offsets and animation time default to 0; how 0 is interpreted is up to the list that reads
	 * them.
	 */
	private float swipeOffsetLeft = 0f;
	private float swipeOffsetRight = 0f;
	private long swipeAnimationTime = 0;
	/**
	 * Opening a row by long press is on unless a caller turns it off.
	 */
	private boolean swipeOpenOnLongPress = true;

	private SettingsManager() {
	}

	/**
	 * synchronized keeps two threads from creating two instances; the getters and setters
	 * themselves are not synchronized.
	 */
	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public int getSwipeMode() {
		return swipeMode;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public int getSwipeActionLeft() {
		return swipeActionLeft;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public int getSwipeActionRight() {
		return swipeActionRight;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public float getSwipeOffsetLeft() {
		return swipeOffsetLeft;
	}

	public void setSwipeOffsetLeft(float swipeOffsetLeft) {
		this.swipeOffsetLeft = swipeOffsetLeft;
	}

	public float getSwipeOffsetRight() {
		return swipeOffsetRight;
	}

	public void setSwipeOffsetRight(float swipeOffsetRight) {
		this.swipeOffsetRight = swipeOffsetRight;
	}

	public long getSwipeAnimationTime() {
		return swipeAnimationTime;
	}

	public void setSwipeAnimationTime(long swipeAnimationTime) {
		this.swipeAnimationTime = swipeAnimationTime;
	}

	public boolean isSwipeOpenOnLongPress() {
		return swipeOpenOnLongPress;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}
}
