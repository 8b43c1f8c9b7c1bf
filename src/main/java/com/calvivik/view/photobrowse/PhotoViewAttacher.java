/*
 * Keeps three matrices for the image. baseMatrix fits and centres the drawable in the padded view,
 * suppMatrix holds the user's zoom and pan, and drawMatrix is base followed by supp, which is the
 * one handed to the ImageView. Touch events feed a scale detector and a gesture detector; these
 * change only suppMatrix and then call applyMatrix. update rebuilds baseMatrix and clears
 * suppMatrix, so any zoom is lost whenever the view size changes.
 */
package com.calvivik.view.photobrowse;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动和双击放大/还原。图片先按适应 View 的大小居中显示，
 * 可放大到 MAX_SCALE 倍。图片或 View 大小变化后调用 update()。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Bounds on the scale held in suppMatrix: pinch zoom is clamped to 1..MAX_SCALE, and double
	 * tap moves between 1 and MID_SCALE.
	 */
	private static final float MAX_SCALE = 3.0f;
	private static final float MID_SCALE = 1.75f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// A pinch is applied only when it can move within range: at MAX_SCALE only
				// shrinking passes, and at 1 only growing passes. Example: scale 2.5 and factor
				// 1.5 give 3.75, which is clamped to 3, so the post-scale is 3/2.5 = 1.2 around
				// the focus point.
				if ((scale < MAX_SCALE || factor < 1f) && (scale > 1f || factor > 1f)) {
					float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
					suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only while zoomed in. GestureDetector gives the distance as old
				// position minus new position, which is why the translation is negated.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// From below MID_SCALE the image zooms to MID_SCALE around the tap; otherwise it
				// returns to the fit. For example, 2.5 goes back to 1 through a factor of 0.4.
				float target = scale < MID_SCALE ? MID_SCALE : 1f;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return imageView.performClick();
			}
		});
		update();
	}

	/** 当前相对适应大小的放大倍数 */
	public float getScale() {
		// Reading only the x scale is enough, because every postScale here is uniform and
		// checkBounds only translates.
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 按当前图片和 View 大小重新计算初始显示 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		baseMatrix.reset();
		suppMatrix.reset();
		// With no drawable, a zero-sized one, or a view that is not laid out yet, baseMatrix stays
		// identity; onLayoutChange calls update again once the size changes.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		// The bounds correction goes into suppMatrix before drawMatrix is built, so the image is
		// never drawn at an out-of-bounds offset.
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/** 拖动时不让图片离开 View：比 View 小的方向居中，大的方向贴边 */
	private void checkBounds() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float viewWidth = imageView.getWidth();
		float viewHeight = imageView.getHeight();
		float dx = 0, dy = 0;
		// Example: a 400 px wide image in a 1000 px view at left 50 gets dx = (1000-400)/2-50 =
		// 250. A 2000 px image at left 100 gets dx = -100, so its left edge meets the view's edge.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event, even one the scale detector handled. Returning true
		// keeps the later events of the gesture coming to this view.
		boolean handled = scaleDetector.onTouchEvent(event);
		handled = gestureDetector.onTouchEvent(event) || handled;
		if (v.getParent() != null) {
			// 放大后由图片自己处理拖动，外层 ViewPager 不翻页
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change of width or height rebuilds the matrices; a move that keeps the same size
		// keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
