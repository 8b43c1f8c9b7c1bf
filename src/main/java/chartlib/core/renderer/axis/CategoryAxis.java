/*
 * Draws the X axis line along the bottom of the plot, plus one tick and one label per category,
 * spread evenly from the plot's left edge to its right. Labels are cut to labelMaxLength, and with
 * wrap on they may split onto two lines.
 */
package chartlib.core.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * The category (X) axis: labels spread evenly under the plot.
 */
public class CategoryAxis {

    /**
     * Longer labels are cut to this many characters; a value of 0 or less turns cutting off.
     */
    private int labelMaxLength = 10;
    private boolean tickMarksVisible = true;
    private boolean labelWrap;
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CategoryAxis() {
        tickLabelPaint.setColor(Color.DKGRAY);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        tickLabelPaint.setTextSize(18f);
        axisPaint.setColor(Color.DKGRAY);
    }

    public void setLabelMaxLength(int length) {
        labelMaxLength = length;
    }

    public void hideTickMarks() {
        tickMarksVisible = false;
    }

    public void setLabelWrap(boolean wrap) {
        labelWrap = wrap;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public void render(Canvas canvas, RectF plot, List<String> labels) {
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        // The axis line is drawn even when there are no labels.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        int n = labels.size();
        float lineHeight = tickLabelPaint.descent() - tickLabelPaint.ascent();
        for (int i = 0; i < n; i++) {
            // Both end labels sit on the plot edges: three labels on a plot with left 0 and width
            // 400 go to x 0, 200 and 400. A single label is centred.
            float x = n == 1 ? plot.centerX() : plot.left + plot.width() * i / (n - 1);
            if (tickMarksVisible) {
                canvas.drawLine(x, plot.bottom, x, plot.bottom + 6, axisPaint);
            }
            String label = labels.get(i);
            // A null label keeps its tick but draws no text.
            if (label == null) {
                continue;
            }
            if (labelMaxLength > 0 && label.length() > labelMaxLength) {
                label = label.substring(0, labelMaxLength);
            }
            float y = plot.bottom + 8 + lineHeight;
            int space = label.indexOf(' ');
            // The split happens only at the first space, and a space at index 0 does not count.
            // Cutting to labelMaxLength happens first, so a space past the cut is never seen.
            if (labelWrap && space > 0) {
                canvas.drawText(label.substring(0, space), x, y, tickLabelPaint);
                canvas.drawText(label.substring(space + 1), x, y + lineHeight, tickLabelPaint);
            } else {
                canvas.drawText(label, x, y, tickLabelPaint);
            }
        }
    }
}
