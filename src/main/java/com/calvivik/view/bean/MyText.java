/*
 * Text annotation that only draws; move does nothing, so the text stays where it was placed.
 */
package com.calvivik.view.bean;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 文字批注：在 (x, y) 处写一段文字，字号按 sp 计；多行文字逐行画出
 */
public class MyText extends Action {

	private float x, y;
	private final float fontSize;
	private final String text;

	public MyText(float x, float y, float fontSize, int color, String text) {
		super(color, 1);
		this.x = x;
		this.y = y;
		this.fontSize = fontSize;
		this.text = text;
	}

	@Override
	public void draw(Canvas canvas) {
		if (text == null) {
			return;
		}
		Paint paint = fillPaint();
		// Converts sp to pixels with the system scaledDensity: 16 sp at a scale of 2 gives 32 px.
		paint.setTextSize(fontSize * Resources.getSystem().getDisplayMetrics().scaledDensity);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// ascent is negative, so the first baseline sits below y, and y marks the top of the text.
		float baseline = y - fm.ascent;
		// split drops trailing empty lines, so "a\n\n" draws a single line.
		for (String line : text.split("\n")) {
			canvas.drawText(line, x, baseline, paint);
			baseline += lineHeight;
		}
	}

	@Override
	public void move(float mx, float my) {
		// 文字不随手指移动
	}
}
