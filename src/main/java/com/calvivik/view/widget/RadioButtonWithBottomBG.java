/*
 * Draws a tab-style bar under a checked radio button. setChecked forces a redraw, and onDraw first
 * draws the normal button, then fills a strip barHeight pixels high across the full bottom edge in
 * the current text colour.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab-style RadioButton: when checked, a bar in its text colour is drawn along its bottom edge.
 */
public class RadioButtonWithBottomBG extends RadioButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barHeight;

	public RadioButtonWithBottomBG(Context context) {
		this(context, null);
	}

	public RadioButtonWithBottomBG(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public RadioButtonWithBottomBG(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts 2 dp to pixels, so the bar keeps its physical thickness; for example, a density
		// of 3 gives 6 pixels.
		barHeight = 2 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked()) {
			paint.setColor(getCurrentTextColor());
			canvas.drawRect(0, getHeight() - barHeight, getWidth(), getHeight(), paint);
		}
	}
}
