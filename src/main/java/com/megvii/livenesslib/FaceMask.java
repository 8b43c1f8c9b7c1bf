package com.megvii.livenesslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.bean.FaceInfo;

/**
 * Draws the box of the face found in the current frame over the camera preview, mirrored for the
 * front camera. Nothing is drawn while no face is known.
 */
public class FaceMask extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF drawRect = new RectF();
	private RectF faceRect;
	private boolean isFrontal = true;

	public FaceMask(Context context) {
		this(context, null);
	}

	public FaceMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
	}

	public void setFrontal(boolean isFrontal) {
		this.isFrontal = isFrontal;
	}

	/**
	 * The face of this frame, or null to clear the box.
	 */
	public void setFaceInfo(DetectionFrame frame) {
		FaceInfo info = frame == null ? null : frame.getFaceInfo();
		faceRect = info == null ? null : new RectF(info.position);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (faceRect == null) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		if (isFrontal) {
			drawRect.set((1 - faceRect.right) * w, faceRect.top * h, (1 - faceRect.left) * w, faceRect.bottom * h);
		} else {
			drawRect.set(faceRect.left * w, faceRect.top * h, faceRect.right * w, faceRect.bottom * h);
		}
		canvas.drawRect(drawRect, paint);
	}
}
