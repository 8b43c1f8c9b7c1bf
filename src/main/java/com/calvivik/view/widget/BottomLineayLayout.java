/*
 * A LinearLayout that paints a 3-pixel anti-aliased line across its bottom after the normal draw
 * pass. The line's center is one pixel above the bottom edge, so the stroke is partly clipped.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带有底线的线性布局
 *
 */
public class BottomLineayLayout extends LinearLayout {

	private Paint paint = new Paint();
	
	public BottomLineayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint(){
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#c5c5c5"));
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Coming after super.onDraw keeps the line above the background.
		canvas.drawLine(0, this.getHeight()-1, this.getWidth(), this.getHeight()-1, paint);
	}
	
}
