/*
 * Draws two grey horizontal lines across the full width, 3 pixels inside the top and bottom edges,
 * after the normal layout drawing.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 在顶部和底部各画一条横线的布局
 * 
 */
public class TopBottomRelativeLayout extends LinearLayout {

	public TopBottomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private Paint paint = new Paint();

	private void initPaint() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#c5c5c5"));
		// The default stroke width is 0, a hairline, so this gives a 1-pixel stroke.
		paint.setStrokeWidth(paint.getStrokeWidth()+1f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, 3, getWidth(), 3, paint);
		canvas.drawLine(0, getHeight()-3, getWidth(),getHeight()-3, paint);
	}
}
