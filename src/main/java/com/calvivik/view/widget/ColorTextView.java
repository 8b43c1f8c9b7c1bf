/*
 * A TextView that paints a rounded rectangle in a settable colour under its text.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 颜色预览：在文字下面画一块圆角的当前颜色。
 */
public class ColorTextView extends TextView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int ctvBackgroundColor = Color.WHITE;

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCtvBackgroundColor(int color) {
		ctvBackgroundColor = color;
		invalidate();
	}

	public int getCtvBackgroundColor() {
		return ctvBackgroundColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The swatch covers the whole view and is drawn before super.onDraw, so the text lands on
		// top; its corner radius is a sixth of the height, e.g. 12 px for a 72 px tall view.
		paint.setColor(ctvBackgroundColor);
		rect.set(0, 0, getWidth(), getHeight());
		float radius = getHeight() / 6f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		super.onDraw(canvas);
	}
}
