package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 多屏容器：子 View 为各屏，同一时间只显示 snapToScreen 选中的那一屏。
 */
public class WexinViewGroup extends FrameLayout {
	private int currentScreen;

	public WexinViewGroup(Context context) {
		super(context);
	}

	public WexinViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setVisibility(indexOfChild(child) == currentScreen ? VISIBLE : GONE);
	}

	public void snapToScreen(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		currentScreen = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}

	public int getCurScreen() {
		return currentScreen;
	}
}
