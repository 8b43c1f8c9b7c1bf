/*
 * Base for annotation strokes: subclasses keep their own geometry in move() and draw it in draw(),
 * using the shared colour and size.
 */
package com.calvivik.view.bean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 图片批注中的一笔(画笔、直线、矩形、圆、实心图形、橡皮擦、文字)：
 * 按下时创建，手指移动时 move() 更新，绘制时 draw() 画到批注层上。坐标为图片像素坐标。
 */
public abstract class Action {

	/** 颜色 */
	public int color;
	/** 线宽 */
	public int size;

	public Action() {
		this(Color.BLACK, 1);
	}

	public Action(int color, int size) {
		this.color = color;
		this.size = size;
	}

	/** 描边用的画笔 */
	protected Paint strokePaint() {
		// A new Paint is built on each call, so changes to color or size apply to the next draw.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(size);
		return paint;
	}

	/** 填充用的画笔 */
	protected Paint fillPaint() {
		// Fill paint ignores size.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	public abstract void draw(Canvas canvas);

	public abstract void move(float mx, float my);
}
