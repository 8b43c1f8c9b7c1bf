/*
 * A RelativeLayout that draws a grey vertical line down its full height, at a horizontal offset
 * taken from a dimension resource.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvivik.view.R;

public class RelativeLayoutWithLeftLine extends RelativeLayout {

	/**
	 * The x position of the line in pixels; the constructor always replaces the default of 10.
	 */
	private int offset=10;
	
	public RelativeLayoutWithLeftLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		offset=getResources().getDimensionPixelSize(R.dimen.map_left_offset);
		// A layout draws nothing of its own unless told so, and onDraw would never run.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#808080"));
		paint.setAntiAlias(true);
		
		
		// The line runs from top to bottom at x = offset and is drawn after the layout's own
		// background.
		canvas.drawLine(offset, 0, offset, getHeight() , paint);
	}
	
}
