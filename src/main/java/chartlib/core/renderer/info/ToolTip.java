/*
 * Collects text lines with their paints and draws them centred in a rounded white box with a black
 * border, placed above an anchor point. addLine, isEmpty and render all lock this object, and
 * render clears the lines after drawing, so the lines must be added again before each render that
 * should show the tooltip.
 */
package chartlib.core.renderer.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of text lines shown above a point of the chart. The lines are drawn once by the next
 * render and then cleared.
 */
public class ToolTip {

    private static final float PADDING = 12f;
    private static final float RADIUS = 8f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<String>();
    /**
     * Parallel to lines: entry i of each list belongs together, and both are filled and cleared
     * together.
     */
    private final List<Paint> paints = new ArrayList<Paint>();
    private Paint.Align align = Paint.Align.CENTER;
    private float anchorX;
    private float anchorY;
    /**
     * The smallest allowed top of the box, so it stays below this y.
     */
    private float minY;

    public ToolTip() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * @param x    point the box belongs to
     * @param y    point the box belongs to
     * @param minY the box is kept below this y
     */
    public void setAnchor(float x, float y, float minY) {
        anchorX = x;
        anchorY = y;
        this.minY = minY;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public synchronized void addLine(String text, Paint paint) {
        lines.add(text);
        paints.add(paint);
    }

    public synchronized boolean isEmpty() {
        return lines.isEmpty();
    }

    public synchronized void render(Canvas canvas) {
        if (lines.isEmpty()) {
            return;
        }
        float width = 0;
        float height = 0;
        for (int i = 0; i < lines.size(); i++) {
            Paint p = paints.get(i);
            // The box fits the widest line and the summed line heights, plus PADDING on each side.
            // Two 20px-high lines with the widest 100px wide give a 124 x 64 box.
            width = Math.max(width, p.measureText(lines.get(i)));
            height += p.descent() - p.ascent();
        }
        width += 2 * PADDING;
        height += 2 * PADDING;
        float left;
        if (align == Paint.Align.LEFT) {
            left = anchorX;
        } else if (align == Paint.Align.RIGHT) {
            left = anchorX - width;
        } else {
            left = anchorX - width / 2;
        }
        // Keeps the box inside the canvas width. If the box is wider than the canvas, left becomes
        // 0.
        left = Math.max(0, Math.min(left, canvas.getWidth() - width));
        // Normally the box bottom sits 2 * PADDING above the anchor. If that would put the top
        // above minY, the box is pushed down to minY and may cover the anchor.
        float top = Math.max(minY, anchorY - height - 2 * PADDING);
        RectF box = new RectF(left, top, left + width, top + height);
        canvas.drawRoundRect(box, RADIUS, RADIUS, backgroundPaint);
        canvas.drawRoundRect(box, RADIUS, RADIUS, borderPaint);
        float y = top + PADDING;
        for (int i = 0; i < lines.size(); i++) {
            Paint p = paints.get(i);
            // ascent is negative, so subtracting it moves from the line's top down to its
            // baseline; the descent added after moves to the next line's top.
            y -= p.ascent();
            Paint.Align old = p.getTextAlign();
            // The paints belong to the caller, so each one's own alignment is restored after
            // centring.
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(lines.get(i), box.centerX(), y, p);
            p.setTextAlign(old);
            y += p.descent();
        }
        // Clearing here limits each set of added lines to a single render.
        lines.clear();
        paints.clear();
    }
}
