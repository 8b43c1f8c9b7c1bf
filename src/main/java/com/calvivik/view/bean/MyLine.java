/*
 * Straight stroke whose start stays at the press point while move updates only the end point.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;

/**
 * 直线：从按下点到当前点
 */
public class MyLine extends Action {

	private float startX, startY, stopX, stopY;

	public MyLine(float x, float y, int size, int color) {
		super(color, size);
		startX = stopX = x;
		startY = stopY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		// Before any move, both ends are the same point.
		canvas.drawLine(startX, startY, stopX, stopY, strokePaint());
	}

	@Override
	public void move(float mx, float my) {
		stopX = mx;
		stopY = my;
	}
}
