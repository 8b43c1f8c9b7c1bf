/*
 * Clips the image to a rounded rectangle the size of the view. onDraw rebuilds the path from the
 * current radius, which defaults to 6 dp, clips the canvas to it, lets ImageView draw, and then
 * restores the canvas.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角矩形的图片(“发现”页的快捷入口、资讯图片)：按圆角裁剪后绘制
 */
public class RoundImageViewSQ extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundImageViewSQ(Context context) {
		super(context);
		init();
	}

	public RoundImageViewSQ(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageViewSQ(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
	}

	/** 圆角半径(像素) */
	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Restoring to this saved count removes the clip afterwards, so anything drawn later on
		// the canvas is not cut by it.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
