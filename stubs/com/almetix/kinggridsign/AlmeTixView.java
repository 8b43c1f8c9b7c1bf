/*
 * Stand-in for com.almetix.kinggridsign.AlmeTixView, the handwriting-signature canvas of the almetix
 * KingGrid signature SDK (vendor, no registry serves it). This plain stand-in records finger strokes
 * and exports them as a bitmap; it has no signature engine (no pressure, no vector signing).
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlmeTixView extends View {

	protected final List<Path> paths = new ArrayList<Path>();
	protected final List<Path> undone = new ArrayList<Path>();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path current;
	private boolean canDraw = true;

	public AlmeTixView(Context context) {
		super(context);
		init();
	}

	public AlmeTixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(6);
	}

	public void setPenColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setPenSize(float size) {
		paint.setStrokeWidth(size);
		invalidate();
	}

	public void setCanDraw(boolean canDraw) {
		this.canDraw = canDraw;
	}

	public boolean isEmpty() {
		return paths.isEmpty();
	}

	public void clear() {
		paths.clear();
		undone.clear();
		invalidate();
	}

	public void undo() {
		if (!paths.isEmpty()) {
			undone.add(paths.remove(paths.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		if (!undone.isEmpty()) {
			paths.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/** Bounds of everything written, or null when empty */
	public RectF getCoordinatesRect() {
		if (paths.isEmpty()) {
			return null;
		}
		RectF all = new RectF();
		RectF one = new RectF();
		boolean first = true;
		for (Path p : paths) {
			p.computeBounds(one, true);
			if (first) {
				all.set(one);
				first = false;
			} else {
				all.union(one);
			}
		}
		float half = paint.getStrokeWidth() / 2;
		all.inset(-half, -half);
		return all;
	}

	/**
	 * The strokes as a bitmap of the view size (or cropped to the written area)
	 * @param crop whether to crop to the written area
	 * @param format format the caller will save in (transparent background for PNG)
	 * @param transparent whether the background stays transparent
	 */
	public Bitmap exportToBitmap(boolean crop, Bitmap.CompressFormat format, boolean transparent) {
		if (crop) {
			RectF rect = getCoordinatesRect();
			return rect == null ? null : exportToBitmapArea(rect);
		}
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (!transparent || format != Bitmap.CompressFormat.PNG) {
			canvas.drawColor(Color.WHITE);
		}
		drawPaths(canvas);
		return bitmap;
	}

	/** The strokes inside the given area as a bitmap */
	public Bitmap exportToBitmapArea(RectF area) {
		if (area == null || area.width() < 1 || area.height() < 1) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap((int) area.width(), (int) area.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-area.left, -area.top);
		drawPaths(canvas);
		return bitmap;
	}

	private void drawPaths(Canvas canvas) {
		for (Path p : paths) {
			canvas.drawPath(p, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPaths(canvas);
		if (current != null) {
			canvas.drawPath(current, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDraw) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Path();
			current.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.lineTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.lineTo(x, y);
				paths.add(current);
				undone.clear();
				current = null;
			}
			break;
		default:
			current = null;
			break;
		}
		invalidate();
		return true;
	}
}
