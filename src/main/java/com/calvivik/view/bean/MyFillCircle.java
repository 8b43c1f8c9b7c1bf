/*
 * Same geometry and radius as MyCircle, but drawn with the fill paint instead of the stroke paint,
 * so the disc is solid.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;

/**
 * 实心圆：以按下点与当前点为对角的矩形的内切圆
 */
public class MyFillCircle extends MyCircle {

	public MyFillCircle(float x, float y, int size, int color) {
		super(x, y, size, color);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle((startX + stopX) / 2, (startY + stopY) / 2, radius(), fillPaint());
	}
}
