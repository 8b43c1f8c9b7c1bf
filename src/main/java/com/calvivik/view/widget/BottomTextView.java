/*
 * Draws a divider after the normal TextView drawing in onDraw. It runs along the bottom edge from
 * the left padding to the right edge, and setNeedDraw toggles it.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView row with a thin divider along its bottom edge; setNeedDraw(false) leaves the
 * divider out (the last row of a list).
 */
public class BottomTextView extends TextView {

	private boolean needDraw = true;
	private final Paint paint = new Paint();

	public BottomTextView(Context context) {
		this(context, null);
	}

	public BottomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(0xffdddddd);
		// The line is half the density in pixels but at least 1; density 3 gives 1.5.
		paint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density / 2));
	}

	public void setNeedDraw(boolean needDraw) {
		this.needDraw = needDraw;
		// Redraws at once so the change shows without waiting for other updates.
		invalidate();
	}

	public boolean isNeedDraw() {
		return needDraw;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (needDraw) {
			// Lifting the line by half its width keeps the whole stroke inside the view; height
			// 100 with a 1.5 stroke draws at 99.25.
			float y = getHeight() - paint.getStrokeWidth() / 2;
			canvas.drawLine(getPaddingLeft(), y, getWidth(), y, paint);
		}
	}
}
