package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：手指书写，笔画颜色和粗细可调，可撤销最后一笔(revocation)或清空(emptyWall)
 */
public class HandWritingView extends View {

	/** 一笔：路径和画它时的颜色、粗细 */
	public static class Stroke {
		public final Path path = new Path();
		public final int color;
		public final int size;

		public Stroke(int color, int size) {
			this.color = color;
			this.size = size;
		}
	}

	private final Paint paint = new Paint();
	private int paintColor = Color.BLACK;
	private int paintSize = 5;
	private Stroke current;
	private float lastX, lastY;

	public HandWritingView(Context context) {
		super(context);
		init();
	}

	public HandWritingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HandWritingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** 保存笔画的列表；子类可换成保留历史的列表 */
	protected List<Stroke> strokes() {
		return localStrokes;
	}

	private final List<Stroke> localStrokes = new ArrayList<Stroke>();

	public void setPaintColor(int color) {
		this.paintColor = color;
	}

	public void setPaintSize(int size) {
		this.paintSize = size;
	}

	/** 清空全部笔画 */
	public void emptyWall() {
		strokes().clear();
		current = null;
		invalidate();
	}

	/** 撤销最后一笔 */
	public void revocation() {
		List<Stroke> list = strokes();
		if (!list.isEmpty()) {
			list.remove(list.size() - 1);
			invalidate();
		}
	}

	/** 是否有笔画 */
	public boolean hasStrokes() {
		return !strokes().isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Stroke s : strokes()) {
			drawStroke(canvas, s);
		}
		if (current != null) {
			drawStroke(canvas, current);
		}
	}

	private void drawStroke(Canvas canvas, Stroke s) {
		paint.setColor(s.color);
		paint.setStrokeWidth(s.size);
		canvas.drawPath(s.path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(paintColor, paintSize);
			current.path.moveTo(x, y);
			current.path.lineTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.path.lineTo(x, y);
				strokes().add(current);
				current = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			current = null;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
