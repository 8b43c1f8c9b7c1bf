/*
 * Draws one horizontal reference line at a fixed data value across the plot, with an optional text
 * label beside it or centred on it. SplineChart.render calls render for each line after drawing
 * the axes and before the series, passing the DataAxis that turns the value into a y. The paints
 * are exposed so callers can restyle them, and render reapplies the line style's path effect on
 * every call.
 */
package chartlib.core.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import chartlib.core.renderer.LineStyle;
import chartlib.core.renderer.axis.DataAxis;

/**
 * A horizontal line across the plot at one value (e.g. a safe-temperature limit), with a label.
 */
public class CustomLine {

    private final Double value;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineStyle lineStyle = LineStyle.SOLID;
    private String label;
    private Paint.Align labelAlign = Paint.Align.RIGHT;

    public CustomLine(Double value, int color) {
        this.value = value;
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(color);
        labelPaint.setTextSize(18f);
    }

    public Double getValue() {
        return value;
    }

    public void setLineStyle(LineStyle style) {
        lineStyle = style;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelAlign(Paint.Align align) {
        labelAlign = align;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
    }

    void render(Canvas canvas, RectF plot, DataAxis axis) {
        if (value == null) {
            return;
        }
        float y = axis.valueToY(value, plot);
        // If the value falls outside the axis range, its y lands outside the plot, so nothing is
        // drawn for this line, label included.
        if (y < plot.top || y > plot.bottom) {
            return;
        }
        lineStyle.applyTo(linePaint);
        canvas.drawLine(plot.left, y, plot.right, y, linePaint);
        if (label != null) {
            float x;
            // labelAlign names the side of the plot, so the text alignment is the opposite. RIGHT
            // starts the text 4px past plot.right and LEFT ends it 4px before plot.left; any other
            // value centres it on the plot.
            if (labelAlign == Paint.Align.RIGHT) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                x = plot.right + 4;
            } else if (labelAlign == Paint.Align.LEFT) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                x = plot.left - 4;
            } else {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                x = plot.centerX();
            }
            // Moves the baseline so the text is vertically centred on the line: with ascent -14
            // and descent 4 this gives (4 + 14) / 2 - 4 = 5, so the baseline sits 5px below y.
            float textOffset = (labelPaint.descent() - labelPaint.ascent()) / 2 - labelPaint.descent();
            canvas.drawText(label, x, y + textOffset, labelPaint);
        }
    }
}
