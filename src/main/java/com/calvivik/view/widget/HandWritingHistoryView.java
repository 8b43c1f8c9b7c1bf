package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 保留书写历史的手写板：笔画保存在进程内，关闭后再次打开仍显示上次写的内容，直到 emptyWall 清空
 */
public class HandWritingHistoryView extends HandWritingView {

	private static final List<Stroke> HISTORY = new ArrayList<Stroke>();

	public HandWritingHistoryView(Context context) {
		super(context);
	}

	public HandWritingHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandWritingHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected List<Stroke> strokes() {
		return HISTORY;
	}
}
