package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 签到时间流: a row of the sign-in time list, drawn with a grey vertical time line on its left and
 * a dot on it beside the row's first child (the time), coloured by the sign type.
 */
public class MapTimeLayout extends RelativeLayout {

	private Paint paint;
	private int circleColor = Color.parseColor("#017afd");
	private float density;

	public MapTimeLayout(Context context) {
		super(context);
		init(context);
	}

	public MapTimeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		density = context.getResources().getDisplayMetrics().density;
		// A layout draws nothing of its own unless told so.
		setWillNotDraw(false);
	}

	/**
	 * Colour of the dot; drawn on the next frame.
	 */
	public void setCircleColor(int color) {
		circleColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 10 * density;
		float radius = 5 * density;
		// The dot sits at the middle of the first child, or of the row with no child.
		float y = getChildCount() > 0 && getChildAt(0).getHeight() > 0
				? getChildAt(0).getTop() + getChildAt(0).getHeight() / 2f : getHeight() / 2f;
		paint.setColor(Color.parseColor("#c5c5c5"));
		paint.setStrokeWidth(density);
		canvas.drawLine(x, 0, x, getHeight(), paint);
		paint.setColor(circleColor);
		canvas.drawCircle(x, y, radius, paint);
	}
}
