/*
 * Drawing pad that keeps finished strokes on an off-screen bitmap of the size given at
 * construction. init must run first: until it has, onDraw draws nothing and touch_up saves
 * nothing. The owner forwards finger positions to touch_start, touch_move and touch_up; the stroke
 * in progress is a path drawn over the bitmap and painted into it on touch_up.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

/**
 * Free-hand writing pad of a fixed size. The owner feeds it the finger's positions
 * (touch_start, touch_move, touch_up); each stroke is smoothed and kept on an off-screen bitmap.
 */
public class PaintWriting extends View {

	/**
	 * Moves under 4 pixels on both axes are skipped, which filters finger jitter.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private final Point size;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private float mX;
	private float mY;

	public PaintWriting(Context context, Point size) {
		super(context);
		this.size = size;
	}

	/** Prepares the pen and an empty white page. */
	public void init() {
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		// Clamped to at least 1x1, because createBitmap rejects a zero width or height.
		mBitmap = Bitmap.createBitmap(Math.max(size.x, 1), Math.max(size.y, 1), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		mPath.reset();
		invalidate();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	public void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		invalidate();
	}

	public void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint of the last kept point and the new one, with the last point
			// as control; e.g. from (0,0) to (10,0) the segment ends at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		invalidate();
	}

	public void touch_up() {
		// Ends the stroke at the last kept point, then paints it into the bitmap and clears the
		// path for the next stroke.
		mPath.lineTo(mX, mY);
		if (mCanvas != null) {
			mCanvas.drawPath(mPath, mPaint);
		}
		mPath.reset();
		invalidate();
	}
}
