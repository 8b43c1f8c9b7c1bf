/*
 * RelativeLayout that paints a vertical bar in the line_gre colour down its full height, offset
 * from its left edge by the sign_left_margin dimension.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvivik.view.R;

public class FlowSignLayout extends RelativeLayout{
	private Paint paint;
	private int marginLeft;
	private int lineWith;

	public FlowSignLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.line_gre));
		marginLeft = getResources().getDimensionPixelSize(R.dimen.sign_left_margin);
		lineWith = getResources().getDimensionPixelSize(R.dimen.underlin2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// With marginLeft 20 and lineWith 2, the bar covers x 20 to 22 from the top to the current
		// height, drawn over what super.onDraw painted.
		canvas.drawRect(new Rect(marginLeft, 0, marginLeft + lineWith, getHeight()), paint);
	}
	
}
