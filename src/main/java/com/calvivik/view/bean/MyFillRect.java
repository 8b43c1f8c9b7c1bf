/*
 * Same corner handling as MyRect, but painted with the fill paint, so dragging from either corner
 * gives a solid box.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;

/**
 * 实心矩形：按下点与当前点为对角
 */
public class MyFillRect extends MyRect {

	public MyFillRect(float x, float y, int size, int color) {
		super(x, y, size, color);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(Math.min(startX, stopX), Math.min(startY, stopY), Math.max(startX, stopX),
				Math.max(startY, stopY), fillPaint());
	}
}
