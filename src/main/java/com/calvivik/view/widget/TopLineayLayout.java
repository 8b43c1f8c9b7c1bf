/*
 * A LinearLayout that draws a gray 3-pixel line across its full width near the top edge.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TopLineayLayout extends LinearLayout {
	

	private Paint paint = new Paint();

	public TopLineayLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		//初始化画笔
		initPaint();
	}

	private void initPaint() {
		paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#c5c5c5")); 
        paint.setStrokeWidth(3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 3-pixel stroke centered on y = 2 spans y 0.5 to 3.5, so the line sits against the top
		// edge.
		float yTop = 2;
		canvas.drawLine(0, yTop, getWidth(), yTop, paint);
	}
	
}
