package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * 悬浮按钮：随列表滚动显示（往上滚回到前面时）或隐藏（往下翻看时）。
 */
public class FloatingActionButton extends ImageButton {
	private boolean visible = true;

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		if (!visible) {
			visible = true;
			animate().translationY(0).setDuration(200).start();
		}
	}

	public void hide() {
		if (visible) {
			visible = false;
			int distance = getHeight() + (getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
					? ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0);
			animate().translationY(distance).setDuration(200).start();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	/** Shows the button once the list is scrolled away from its first row, hides it at the top. */
	public void attachToListView(ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastFirst = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == lastFirst) {
					return;
				}
				if (firstVisibleItem == 0) {
					hide();
				} else {
					show();
				}
				lastFirst = firstVisibleItem;
			}
		});
	}
}
