/*
 * Draws a full-view mask with a round hole and a coloured ring around the hole, sizing and placing
 * the circle from the view's width and height at draw time. setFaceMissing and setStop change the
 * ring colour through postInvalidate, so they may be called off the UI thread.
 */
package com.briradex.facesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸检测取景框：屏幕变暗，中间留出圆形取景区域并画圆环。未检测到人脸时圆环为红色，
 * 停止检测后圆环为灰色。getFaceRoundRect 返回圆的外接矩形（视图坐标）。
 */
public class FaceRoundView extends View {

    /**
     * The radius is a third of the width and the centre sits at 40% of the height; a 1080×1920
     * view gives radius 356, centre (540, 768) and rect (184, 412, 896, 1124).
     */
    private static final float RADIUS_RATIO = 0.33f;
    private static final float CENTER_Y_RATIO = 0.4f;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Rect faceRoundRect = new Rect();
    private boolean faceMissing = true;
    private boolean stop;

    public FaceRoundView(Context context) {
        this(context, null);
    }

    public FaceRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6f);
    }

    /**
     * Returns the same Rect instance on every call, overwritten here and on each onDraw, so
     * callers that keep it should copy it.
     */
    public Rect getFaceRoundRect() {
        int width = getWidth();
        int height = getHeight();
        int radius = (int) (width * RADIUS_RATIO);
        int cx = width / 2;
        int cy = (int) (height * CENTER_Y_RATIO);
        faceRoundRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        return faceRoundRect;
    }

    public void setFaceMissing(boolean faceMissing) {
        // Redraws only when the state changes, so repeated calls with an unchanged value cost
        // nothing.
        if (this.faceMissing != faceMissing) {
            this.faceMissing = faceMissing;
            postInvalidate();
        }
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        postInvalidate();
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getFaceRoundRect();
        float radius = rect.width() / 2f;
        path.reset();
        // Even-odd filling of the view rectangle plus the circle leaves the circle unfilled, so
        // the mask covers only what lies outside it.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(rect.centerX(), rect.centerY(), radius, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        // Stop wins over faceMissing: a stopped view shows grey even while no face is detected.
        if (stop) {
            circlePaint.setColor(Color.LTGRAY);
        } else if (faceMissing) {
            circlePaint.setColor(Color.rgb(0xf1, 0x6d, 0x7a));
        } else {
            circlePaint.setColor(Color.rgb(0x00, 0xba, 0xf2));
        }
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, circlePaint);
    }
}
