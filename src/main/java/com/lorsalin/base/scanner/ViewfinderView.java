/*
 * ScannerView owns one instance: it passes options through setOptions and reads getFrame to map
 * the frame into preview pixels, so the drawn rect and the decoded rect come from the same cached
 * value. The animation drives itself: while animating is true, each onDraw posts a delayed
 * invalidate and moves the laser 3 dp. setAnimating(true) restarts the loop. The frame is cached
 * until the size or options change.
 */
package com.lorsalin.base.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the scan frame over the camera preview: the dimmed outside, the frame border and corners,
 * the moving laser and the tip text.
 */
class ViewfinderView extends View {

    /**
     * A 20 ms delay gives up to about 50 redraws per second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int LASER_STEP_DP = 3;

    private ScannerOptions options;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Rect frame;
    private Bitmap laserBitmap;
    /**
     * The laser's distance from the frame top in pixels, advanced once per draw.
     */
    private int laserOffset;
    /**
     * Starts true, so drawing animates from the first layout.
     */
    private boolean animating = true;

    ViewfinderView(Context context) {
        super(context);
    }

    void setOptions(ScannerOptions options) {
        this.options = options;
        laserBitmap = null;
        // Dropping the cached frame makes a new top margin apply on the next getFrame.
        frame = null;
        if (options != null && options.getLaserStyle() != ScannerOptions.LaserStyle.COLOR_LINE
                && options.getLaserLineResId() != 0) {
            // Decoded once per setOptions call, not on every draw.
            laserBitmap = BitmapFactory.decodeResource(getResources(), options.getLaserLineResId());
        }
        invalidate();
    }

    void setAnimating(boolean animating) {
        this.animating = animating;
        // Only turning animation on needs an invalidate; turning it off lets the last pending
        // redraw end the loop.
        if (animating) {
            invalidate();
        }
    }

    /**
     * The scan frame in view coordinates: a centred square of 60% of the shorter side, moved down
     * to the option's top margin when one is set.
     */
    Rect getFrame() {
        int width = getWidth();
        int height = getHeight();
        // Returns null before layout; ScannerView then decodes the full preview.
        if (width == 0 || height == 0) {
            return null;
        }
        if (frame == null) {
            // A 1080x1920 view gives size 648, left (1080-648)/2 = 216 and top (1920-648)/2 = 636.
            int size = Math.min(width, height) * 3 / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            if (options != null && options.getFrameTopMargin() > 0) {
                // Clamped to height - size so the frame bottom never goes past the view.
                top = Math.min(dp(options.getFrameTopMargin()), height - size);
            }
            frame = new Rect(left, top, left + size, top + size);
        }
        return frame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size makes getFrame compute the frame again.
        frame = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        if (frame == null || options == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // outside of the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.getFrameOutsideColor());
        // The side strips span only frame.top to frame.bottom, so no area is painted twice and the
        // translucent colour stays even.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // border
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.getFrameStrokeWidth());
        paint.setColor(options.getFrameStrokeColor());
        canvas.drawRect(frame, paint);

        drawCorners(canvas, frame);
        drawLaser(canvas, frame);
        drawTipText(canvas, frame, width);

        if (animating) {
            // Only the frame area is marked dirty for the next animation pass.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        // Each corner is two filled bars forming an L; at density 3, a 2 dp width is 6 px, and
        // outside corners start 6 px beyond the frame.
        int length = dp(options.getFrameCornerLength());
        int corner = dp(options.getFrameCornerWidth());
        // inside: the corner lies on the frame's inner edge; outside: it wraps the frame
        int l = options.isFrameCornerInside() ? frame.left : frame.left - corner;
        int t = options.isFrameCornerInside() ? frame.top : frame.top - corner;
        int r = options.isFrameCornerInside() ? frame.right : frame.right + corner;
        int b = options.isFrameCornerInside() ? frame.bottom : frame.bottom + corner;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.getFrameCornerColor());
        // top left
        canvas.drawRect(l, t, l + length, t + corner, paint);
        canvas.drawRect(l, t, l + corner, t + length, paint);
        // top right
        canvas.drawRect(r - length, t, r, t + corner, paint);
        canvas.drawRect(r - corner, t, r, t + length, paint);
        // bottom left
        canvas.drawRect(l, b - corner, l + length, b, paint);
        canvas.drawRect(l, b - length, l + corner, b, paint);
        // bottom right
        canvas.drawRect(r - length, b - corner, r, b, paint);
        canvas.drawRect(r - corner, b - length, r, b, paint);
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        int lineHeight = Math.max(1, options.getLaserLineHeight());
        // Wraps to the top once the line would cross the bottom; in a 648 px frame with a 2 px
        // line, the reset comes after the offset passes 646.
        if (laserOffset > frame.height() - lineHeight) {
            laserOffset = 0;
        }
        int y = frame.top + laserOffset;
        if (laserBitmap != null) {
            if (options.getLaserStyle() == ScannerOptions.LaserStyle.RES_GRID) {
                // the grid grows from the top of the frame down to the laser
                Rect src = new Rect(0, Math.max(0, laserBitmap.getHeight() - laserOffset),
                        laserBitmap.getWidth(), laserBitmap.getHeight());
                canvas.drawBitmap(laserBitmap, src, new Rect(frame.left, frame.top, frame.right, y), paint);
            } else {
                // A picture line is drawn at least lineHeight tall and stretched to the frame
                // width.
                int h = Math.max(lineHeight, laserBitmap.getHeight());
                canvas.drawBitmap(laserBitmap, null, new Rect(frame.left, y, frame.right, y + h), paint);
            }
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(options.getLaserLineColor());
            canvas.drawRect(frame.left, y, frame.right, y + lineHeight, paint);
        }
        laserOffset += dp(LASER_STEP_DP);
    }

    private void drawTipText(Canvas canvas, Rect frame, int width) {
        String tip = options.getTipText();
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        textPaint.setColor(options.getTipTextColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                options.getTipTextSize(), getResources().getDisplayMetrics()));
        // The layout spans the full view width, so centred text is centred on the view, not on the
        // frame.
        StaticLayout layout = new StaticLayout(tip, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, true);
        int margin = dp(options.getTipTextToFrameMargin());
        // Above the frame, the text's bottom sits margin pixels over frame.top; below it, the
        // text's top sits margin pixels under frame.bottom.
        float top = options.isTipTextToFrameTop()
                ? frame.top - margin - layout.getHeight()
                : frame.bottom + margin;
        canvas.save();
        canvas.translate(0, top);
        layout.draw(canvas);
        canvas.restore();
    }

    private int dp(int value) {
        // The cast truncates: 15 dp at density 2.75 is 41.25 px, which becomes 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
