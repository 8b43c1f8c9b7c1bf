/*
 * Freehand stroke, either built point by point from touches or wrapping a Path made elsewhere,
 * together with its region flag.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * 自由画笔。由区域书写(底部手写板)转来的笔画 isRegion 为 true。
 */
public class MyPath extends Action {

	private Path path;
	private boolean isRegion;
	private float lastX, lastY;

	public MyPath(float x, float y, int size, int color) {
		super(color, size);
		path = new Path();
		// The zero-length segment keeps a tap with no move from leaving an empty path.
		path.moveTo(x, y);
		path.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	public MyPath(Path path, int size, int color, boolean isRegion) {
		super(color, size);
		this.path = path;
		this.isRegion = isRegion;
	}

	public Path getPath() {
		return path;
	}

	public boolean isRegion() {
		return isRegion;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, strokePaint());
	}

	@Override
	public void move(float mx, float my) {
		// 二次贝塞尔曲线让笔画更平滑
		path.quadTo(lastX, lastY, (mx + lastX) / 2, (my + lastY) / 2);
		// Example: with the last point (0,0) and the finger at (10,20), the curve ends at (5,10),
		// and (10,20) becomes the next control point.
		lastX = mx;
		lastY = my;
	}
}
