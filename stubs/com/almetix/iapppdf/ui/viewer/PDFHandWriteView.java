/*
 * Stand-in for com.almetix.iapppdf.ui.viewer.PDFHandWriteView of the almetix iAppPDF SDK (vendor PDF
 * engine, not served by any registry): the handwriting layer laid over a PDF page. This plain stand-in
 * records finger strokes with undo/redo/clear and an eraser state; it cannot write them into a PDF.
 */
package com.almetix.iapppdf.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PDFHandWriteView extends View {

	private static class Stroke {
		final Path path = new Path();
		final int color;
		final float size;

		Stroke(int color, float size) {
			this.color = color;
			this.size = size;
		}
	}

	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private final List<Stroke> undone = new ArrayList<Stroke>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Stroke current;
	private float penSize = 8;
	private int penColor = 0xff000000;
	private int penType;
	private boolean earseState;

	public PDFHandWriteView(Context context) {
		super(context);
		init();
	}

	public PDFHandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setPenInfo(Float size, int color, int type) {
		if (size != null) {
			penSize = size;
		}
		penColor = color;
		penType = type;
	}

	public int getPenType() {
		return penType;
	}

	public boolean canSave() {
		return !strokes.isEmpty();
	}

	public boolean getEarseState() {
		return earseState;
	}

	/** Switches the eraser on: touching a stroke removes it */
	public void doEarseHandwriteInfo() {
		earseState = true;
	}

	public void cancelEarseHandwriteInfo() {
		earseState = false;
	}

	public void doUndoHandwriteInfo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void doRedoHandwriteInfo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	public void doClearHandwriteInfo() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Stroke s : strokes) {
			paint.setColor(s.color);
			paint.setStrokeWidth(s.size);
			canvas.drawPath(s.path, paint);
		}
		if (current != null) {
			paint.setColor(current.color);
			paint.setStrokeWidth(current.size);
			canvas.drawPath(current.path, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (earseState) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				android.graphics.RectF bounds = new android.graphics.RectF();
				for (int i = strokes.size() - 1; i >= 0; i--) {
					strokes.get(i).path.computeBounds(bounds, true);
					bounds.inset(-penSize, -penSize);
					if (bounds.contains(x, y)) {
						undone.add(strokes.remove(i));
						invalidate();
						break;
					}
				}
			}
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(penColor, penSize);
			current.path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.path.lineTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.path.lineTo(x, y);
				strokes.add(current);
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
