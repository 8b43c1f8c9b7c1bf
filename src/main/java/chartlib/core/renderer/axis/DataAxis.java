/*
 * Holds the value range and step size of the Y axis, and maps values to y inside a plot rectangle.
 * SplineChart and CustomLine both use that mapping. render draws a grid line, an optional tick and
 * a label at each step from axisMin upward, plus optional minor ticks between steps. Labels go
 * through formatLabel, which an IFormatterTextCallBack can rewrite.
 */
package chartlib.core.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import chartlib.core.common.IFormatterTextCallBack;

/**
 * The value (Y) axis: its range, its steps, and its labels on the left of the plot.
 */
public class DataAxis {

    private double axisMin = 0;
    private double axisMax = 100;
    /**
     * The gap in value units between labelled lines. setAxisSteps ignores values of 0 or less.
     */
    private double axisSteps = 10;
    /**
     * The number of short ticks between two labelled lines.
     */
    private int minorSteps = 0;
    private boolean tickMarksVisible = true;
    private IFormatterTextCallBack labelFormatter;
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataAxis() {
        tickLabelPaint.setColor(Color.DKGRAY);
        tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
        tickLabelPaint.setTextSize(18f);
        tickMarkPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.rgb(230, 230, 230));
    }

    public void setAxisMin(double min) {
        axisMin = min;
    }

    public void setAxisMax(double max) {
        axisMax = max;
    }

    public void setAxisSteps(double steps) {
        if (steps > 0) {
            axisSteps = steps;
        }
    }

    public void setMinorSteps(int steps) {
        minorSteps = Math.max(0, steps);
    }

    public double getAxisMin() {
        return axisMin;
    }

    public double getAxisMax() {
        return axisMax;
    }

    public double getAxisSteps() {
        return axisSteps;
    }

    public double getAxisRange() {
        return axisMax - axisMin;
    }

    public void hideTickMarks() {
        tickMarksVisible = false;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        labelFormatter = formatter;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    /** Y of the value inside the plot area. */
    public float valueToY(double value, RectF plot) {
        double range = getAxisRange();
        // A zero range would divide by zero, so every value goes to the centre of the plot.
        if (range == 0) {
            return plot.centerY();
        }
        // With min 0, max 100, plot top 20 and bottom 220, the value 25 maps to 220 - 0.25 * 200 =
        // 170. Values outside the range land outside the plot.
        return (float) (plot.bottom - (value - axisMin) / range * plot.height());
    }

    public String formatLabel(double value) {
        // String.valueOf of a double always has a fraction part, e.g. "25.0", and that text is
        // what the formatter receives.
        String text = String.valueOf(value);
        return labelFormatter != null ? labelFormatter.textFormatter(text) : text;
    }

    /** Draws the step labels, grid lines and (when shown) tick marks. */
    public void render(Canvas canvas, RectF plot) {
        // An empty or inverted range draws nothing.
        if (axisSteps <= 0 || axisMax <= axisMin) {
            return;
        }
        // The 1e-6 absorbs floating error: 0.3 / 0.1 is 2.9999999999999996 in double, which would
        // otherwise floor to 2. Lines are drawn for i = 0..count, so 0 to 100 in steps of 10 gives
        // 11 lines. With 0 to 95 the last line is at 90.
        int count = (int) Math.floor((axisMax - axisMin) / axisSteps + 1e-6);
        float textOffset = (tickLabelPaint.descent() - tickLabelPaint.ascent()) / 2 - tickLabelPaint.descent();
        for (int i = 0; i <= count; i++) {
            double value = axisMin + i * axisSteps;
            float y = valueToY(value, plot);
            canvas.drawLine(plot.left, y, plot.right, y, gridPaint);
            if (tickMarksVisible) {
                canvas.drawLine(plot.left - 6, y, plot.left, y, tickMarkPaint);
            }
            // Minor ticks fill only the gaps between lines, none past the last one. With
            // minorSteps 1 and steps of 10 there is one tick at value + 5.
            if (minorSteps > 0 && tickMarksVisible && i < count) {
                for (int m = 1; m <= minorSteps; m++) {
                    float my = valueToY(value + axisSteps * m / (minorSteps + 1), plot);
                    canvas.drawLine(plot.left - 3, my, plot.left, my, tickMarkPaint);
                }
            }
            // Right-aligned 8px left of the plot, with textOffset centring the text vertically on
            // the grid line.
            canvas.drawText(formatLabel(value), plot.left - 8, y + textOffset, tickLabelPaint);
        }
    }
}
