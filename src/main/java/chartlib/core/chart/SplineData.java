/*
 * Holds one series for SplineChart: the sample points, a line paint and a dot paint in the given
 * colour, plus line style, dot style and a value-label flag. SplineChart reads all of these and
 * applies the styles to the two paints on every render.
 */
package chartlib.core.chart;

import android.graphics.Paint;

import java.util.List;

import chartlib.core.renderer.DotStyle;
import chartlib.core.renderer.LineStyle;
import temperature.curve.point.SamplePoint;

/**
 * One series of a SplineChart: its points (placed by time and value), colour and styles.
 */
public class SplineData {

    private final String key;
    /**
     * The list is stored as given, so changes made to it later show up on the next render.
     */
    private final List<SamplePoint> points;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineStyle lineStyle = LineStyle.SOLID;
    private DotStyle dotStyle = DotStyle.DOT;
    /**
     * Has effect only when SplineChart.showValues has been called.
     */
    private boolean labelVisible = true;

    public SplineData(String key, List<SamplePoint> points, int color) {
        this.key = key;
        this.points = points;
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        // The default stroke of 2 also sets the dot radius to 3 and the dash lengths LineStyle
        // derives.
        linePaint.setStrokeWidth(2f);
        dotPaint.setColor(color);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public String getKey() {
        return key;
    }

    public List<SamplePoint> getPoints() {
        return points;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getDotPaint() {
        return dotPaint;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle style) {
        lineStyle = style;
    }

    public DotStyle getDotStyle() {
        return dotStyle;
    }

    public void setDotStyle(DotStyle style) {
        dotStyle = style;
    }

    public boolean isLabelVisible() {
        return labelVisible;
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
    }
}
