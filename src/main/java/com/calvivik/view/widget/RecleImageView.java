package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The coloured urgency marker of a schedule: a filled round-cornered rectangle in the paint colour,
 * drawn under the image.
 */
public class RecleImageView extends ImageView {

	private Paint paint;
	private int paintColor = Color.parseColor("#46aaff");

	public RecleImageView(Context context) {
		super(context);
		init();
	}

	public RecleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Colour of the marker; callers invalidate to redraw.
	 */
	public void setPaintColor(int color) {
		paintColor = color;
	}

	public int getPaintColor() {
		return paintColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(paintColor);
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
		super.onDraw(canvas);
	}
}
