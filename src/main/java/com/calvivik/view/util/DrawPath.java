/*
 * Pairs one Path with the Paint that draws it; both fields are public and stay null after the
 * no-argument constructor.
 */
package com.calvivik.view.util;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 一条手写笔画：路径及画它用的画笔
 */
public class DrawPath {

	public Path path;
	public Paint paint;

	public DrawPath() {
	}

	public DrawPath(Path path, Paint paint) {
		this.path = path;
		this.paint = paint;
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
