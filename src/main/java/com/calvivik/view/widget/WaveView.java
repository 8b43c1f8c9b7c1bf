package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filling the view up to a level (0..1 of its height), its surface drawn as two moving
 * sine waves. Used as the progress of the face upload.
 */
public class WaveView extends View {

	private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
	private static final long FRAME_DELAY = 30;

	private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean showWave;
	private float waterLevelRatio = 0.5f;
	private float amplitudeRatio = DEFAULT_AMPLITUDE_RATIO;
	private float waveShift;

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		behindPaint.setColor(Color.parseColor("#283F8CE8"));
		frontPaint.setColor(Color.parseColor("#3C3F8CE8"));
	}

	public void setShowWave(boolean showWave) {
		this.showWave = showWave;
		invalidate();
	}

	public boolean isShowWave() {
		return showWave;
	}

	/** Water level, 0 (empty) to 1 (full). */
	public void setWaterLevelRatio(float waterLevelRatio) {
		this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
		invalidate();
	}

	public float getWaterLevelRatio() {
		return waterLevelRatio;
	}

	public void setAmplitudeRatio(float amplitudeRatio) {
		this.amplitudeRatio = amplitudeRatio;
		invalidate();
	}

	public void setWaveColor(int behindColor, int frontColor) {
		behindPaint.setColor(behindColor);
		frontPaint.setColor(frontColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showWave || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		drawWave(canvas, behindPaint, waveShift + 0.25f);
		drawWave(canvas, frontPaint, waveShift);
		waveShift += 0.02f;
		if (waveShift > 1f) {
			waveShift -= 1f;
		}
		postInvalidateDelayed(FRAME_DELAY);
	}

	private void drawWave(Canvas canvas, Paint paint, float shift) {
		int width = getWidth();
		int height = getHeight();
		float waterY = height * (1f - waterLevelRatio);
		float amplitude = height * amplitudeRatio;
		double omega = 2 * Math.PI / width;
		path.reset();
		path.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			float y = (float) (waterY + amplitude * Math.sin(omega * x + 2 * Math.PI * shift));
			path.lineTo(x, y);
		}
		path.lineTo(width, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
