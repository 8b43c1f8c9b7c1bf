/*
 * Stroked circle annotation whose size follows the drag.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;

/**
 * 圆：以按下点与当前点为对角的矩形的内切圆
 */
public class MyCircle extends Action {

	protected float startX, startY, stopX, stopY;

	public MyCircle(float x, float y, int size, int color) {
		super(color, size);
		startX = stopX = x;
		startY = stopY = y;
	}

	/**
	 * Half the shorter side, so the circle fits inside the drag box: start (10,10) and stop
	 * (70,50) give radius 20 at centre (40,30); before any move the radius is 0.
	 */
	protected float radius() {
		return Math.min(Math.abs(stopX - startX), Math.abs(stopY - startY)) / 2;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle((startX + stopX) / 2, (startY + stopY) / 2, radius(), strokePaint());
	}

	@Override
	public void move(float mx, float my) {
		stopX = mx;
		stopY = my;
	}
}
