package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.util.DrawPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域书写的底部手写板：在板上写一个字，停笔片刻后把这个字按区域高度缩小，
 * 放到图片上书写区域中光标所在的位置(AnnotationWithZoneActivity.addBottomPath)，光标随之右移；
 * 一行写满后自动换行。
 */
public class BottomFingerView extends View {

	/** 停笔后等待多久把字放到区域中 */
	private static final long COMMIT_DELAY = 800;
	/** 字与字之间的间隔(屏幕像素) */
	private static final float CHAR_GAP = 6;

	private final List<Path> strokes = new ArrayList<Path>();
	private Path currentPath;
	private float lastX, lastY;
	private int paintSize = 5;
	private int paintColor = Color.BLACK;
	private final Paint paint = new Paint();
	private final Paint borderPaint = new Paint();

	private final Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			commit();
		}
	};

	public BottomFingerView(Context context) {
		super(context);
		init();
	}

	public BottomFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		borderPaint.setColor(Color.LTGRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		setBackgroundColor(Color.argb(230, 255, 255, 255));
	}

	/** 笔画粗细(图片像素) */
	public void setSize(int size) {
		this.paintSize = size;
		invalidate();
	}

	/** 笔画颜色 */
	public void setColor(int color) {
		this.paintColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		paint.setColor(paintColor);
		paint.setStrokeWidth(Math.max(paintSize * 2, 4));
		for (Path p : strokes) {
			canvas.drawPath(p, paint);
		}
		if (currentPath != null) {
			canvas.drawPath(currentPath, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(commitRunnable);
			currentPath = new Path();
			currentPath.moveTo(x, y);
			currentPath.lineTo(x, y);
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (currentPath != null) {
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentPath != null) {
				currentPath.lineTo(x, y);
				strokes.add(currentPath);
				currentPath = null;
			}
			postDelayed(commitRunnable, COMMIT_DELAY);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 把板上的字缩小后放到书写区域的光标处 */
	private void commit() {
		if (strokes.isEmpty() || getHeight() == 0 || !(getContext() instanceof AnnotationWithZoneActivity)) {
			strokes.clear();
			invalidate();
			return;
		}
		AnnotationWithZoneActivity activity = (AnnotationWithZoneActivity) getContext();
		RectF bounds = new RectF();
		RectF one = new RectF();
		boolean first = true;
		for (Path p : strokes) {
			p.computeBounds(one, true);
			if (first) {
				bounds.set(one);
				first = false;
			} else {
				bounds.union(one);
			}
		}
		float zoneHeight = activity.getZoneBottom() - activity.getZoneTop();
		// 按板高与区域高之比缩小，保持字在板上的上下位置
		float k = zoneHeight / getHeight();
		float charWidth = Math.max(bounds.width() * k, paintSize);
		float left = activity.getCursorX() + CHAR_GAP;
		if (left + charWidth > activity.getZoneRight()) {
			if (activity.canLineFeed()) {
				activity.lineFeed();
			}
			activity.setCursorX(activity.getZoneLeft());
			left = activity.getZoneLeft() + CHAR_GAP;
		}
		float top = activity.getZoneTop();
		float scale = activity.getTouchScalse() == 0 ? 1 : activity.getTouchScalse();

		// 板坐标 -> 屏幕坐标 -> 图片坐标
		Matrix matrix = new Matrix();
		matrix.postTranslate(-bounds.left, 0);
		matrix.postScale(k, k);
		matrix.postTranslate(left, top);
		matrix.postTranslate(-activity.getBgBitmap_left(), -activity.getBgBitmap_top());
		matrix.postScale(1 / scale, 1 / scale);

		List<DrawPath> zonePaths = activity.getZonePaths();
		synchronized (activity) {
			zonePaths.clear();
			for (Path p : strokes) {
				Path target = new Path();
				p.transform(matrix, target);
				DrawPath drawPath = new DrawPath();
				drawPath.path = target;
				zonePaths.add(drawPath);
			}
		}
		activity.addBottomPath(zonePaths);
		activity.setCursorX(left + charWidth);
		zonePaths.clear();
		strokes.clear();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(commitRunnable);
		super.onDetachedFromWindow();
	}
}
