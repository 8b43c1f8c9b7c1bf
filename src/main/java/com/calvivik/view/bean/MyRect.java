/*
 * Stroked rectangle whose fixed corner is the press point and whose opposite corner follows the
 * finger.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;

/**
 * 矩形框：按下点与当前点为对角
 */
public class MyRect extends Action {

	protected float startX, startY, stopX, stopY;

	public MyRect(float x, float y, int size, int color) {
		super(color, size);
		startX = stopX = x;
		startY = stopY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		// min and max let the drag go in any direction: start (50,50) and stop (10,20) draw the
		// box from (10,20) to (50,50).
		canvas.drawRect(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX),
				Math.max(startY, stopY), strokePaint());
	}

	@Override
	public void move(float mx, float my) {
		stopX = mx;
		stopY = my;
	}
}
