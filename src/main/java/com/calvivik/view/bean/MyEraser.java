/*
 * Eraser stroke built the same way as a freehand path, but drawn with CLEAR so the pixels under it
 * become transparent.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * 橡皮擦：沿手指轨迹擦掉批注层上已画的内容(不影响底图)
 */
public class MyEraser extends Action {

	private final Path path = new Path();
	private float lastX, lastY;

	public MyEraser(float x, float y, int size, int color) {
		super(color, size);
		// A zero-length first segment keeps the path non-empty even when the finger lifts without
		// moving.
		path.moveTo(x, y);
		path.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = strokePaint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(path, paint);
	}

	@Override
	public void move(float mx, float my) {
		// Each curve ends at the midpoint of the last and new points, with the last point as its
		// control.
		path.quadTo(lastX, lastY, (mx + lastX) / 2, (my + lastY) / 2);
		lastX = mx;
		lastY = my;
	}
}
