/*
 * Draws two filled sine waves, optionally clipped to a circle, with a border on top. Setters store
 * a value and call invalidate, so they belong on the UI thread, and onDraw reads every field at
 * draw time; an animation only needs to keep calling setWaveShiftRatio.
 */
package com.briradex.facesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：圆形或方形区域内两层正弦波，waveShiftRatio 控制波的水平位移（WaveHelper 驱动动画），
 * waterLevelRatio 为水位（0~1），可选边框。
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    private float waveShiftRatio;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setColor(Color.parseColor("#28FFFFFF"));
        frontPaint.setColor(Color.parseColor("#3CFFFFFF"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        // Clamped to 0..1, so 1.3 becomes 1 (water at the top) and -0.2 becomes 0 (bottom).
        this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout, when a width of 0 would make omega in drawWave infinite.
        if (width == 0 || height == 0) {
            return;
        }
        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            Path clip = new Path();
            // The clip holds only between save and restore, so the waves stay inside the circle
            // while the border drawn later is not clipped.
            clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        if (showWave) {
            // The behind wave is shifted by a quarter period so the two layers do not line up; the
            // front one is drawn second and covers it.
            drawWave(canvas, behindPaint, waveShiftRatio + 0.25f, width, height);
            drawWave(canvas, frontPaint, waveShiftRatio, width, height);
        }
        canvas.restore();
        float border = borderPaint.getStrokeWidth();
        if (border > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The radius and the rect are inset by half the stroke, since a stroke straddles
                // its outline, which keeps the whole border inside the view; the initial width of
                // 0 draws no border.
                canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - border) / 2f, borderPaint);
            } else {
                canvas.drawRect(border / 2, border / 2, width - border / 2, height - border / 2, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float shift, int width, int height) {
        // With height 200, level 0.5 and amplitude ratio 0.05, the wave centre is y=100 and it
        // swings between y=90 and y=110; omega fits exactly one sine period across the width.
        float waterY = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        double omega = 2 * Math.PI / width;
        path.reset();
        path.moveTo(0, height);
        // The path runs from the bottom-left corner along the wave, sampled every 4 px, then to
        // the bottom-right corner and closes, so the fill is the water below the wave; the shared
        // path field is reset for each wave.
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, (float) (waterY + amplitude * Math.sin(omega * x + 2 * Math.PI * shift)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
