/*
 * A HorizontalScrollView that makes computeHorizontalScrollRange public, so other code can read
 * how wide its content is.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 公文/新闻栏目条的横向滚动容器；公开内容总宽度，供栏目页计算选中栏目的滚动位置
 */
public class DocHorizontalScrollView extends HorizontalScrollView {

	public DocHorizontalScrollView(Context context) {
		super(context);
	}

	public DocHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DocHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 内容的总宽度 */
	@Override
	public int computeHorizontalScrollRange() {
		// Only the access is widened; the value is the superclass's, unchanged.
		return super.computeHorizontalScrollRange();
	}
}
