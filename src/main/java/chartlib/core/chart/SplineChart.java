/*
 * Lays out and draws a time-based curve chart on an Android Canvas. Callers size it with
 * setChartSize and setPadding, which derive the plot rectangle, and supply the axis range, the
 * start and end times, categories, series and custom lines. render then shifts the canvas by the
 * alignment and draws, in this order: border, axes, custom lines, each series as a smoothed curve
 * with dots and optional value labels, the focus circle and the tooltip. Points take x from their
 * time and y from DataAxis.valueToY. The screen positions of the first series are kept for
 * getDotPositions, and reads are synchronized with render.
 */
package chartlib.core.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import chartlib.core.renderer.Alignment;
import chartlib.core.renderer.DotStyle;
import chartlib.core.renderer.axis.CategoryAxis;
import chartlib.core.renderer.axis.DataAxis;
import chartlib.core.renderer.info.ToolTip;
import temperature.curve.point.SamplePoint;

/**
 * A curve chart over time: each series' points are placed by time (between startTime and
 * endTime) and value (the data axis range) and joined by a smooth curve. Custom lines mark fixed
 * values; a focus point and a tooltip can be shown for a touched point.
 */
public class SplineChart {

    /** Plot area, in view pixels. */
    public static class PlotArea {
        /**
         * Updated in place by updatePlotArea, and render hands this same RectF to the axes and
         * series, so the getters always report the current layout.
         */
        private final RectF rect = new RectF();

        public float getLeft() {
            return rect.left;
        }

        public float getTop() {
            return rect.top;
        }

        public float getRight() {
            return rect.right;
        }

        public float getBottom() {
            return rect.bottom;
        }

        public float getWidth() {
            return rect.width();
        }

        public float getHeight() {
            return rect.height();
        }
    }

    /** Frame around the chart; drawn only when shown. */
    public static class Border {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Starts false, and Border offers only show, so once shown the frame stays on.
         */
        private boolean visible;

        Border() {
            linePaint.setStyle(Paint.Style.STROKE);
        }

        public Paint getLinePaint() {
            return linePaint;
        }

        public void show() {
            visible = true;
        }
    }

    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final PlotArea plotArea = new PlotArea();
    private final Border border = new Border();
    private final ToolTip toolTip = new ToolTip();
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by keepPositions during render and copied by getDotPositions; both synchronize on
     * the list itself, so a reader never sees it half replaced.
     */
    private final List<PointF> dotPositions = new ArrayList<PointF>();

    private Alignment alignment = Alignment.CENTER;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int width, height;
    private List<String> categories = new ArrayList<String>();
    private List<SplineData> dataSource = new ArrayList<SplineData>();
    private List<CustomLine> customLines = new ArrayList<CustomLine>();
    private long startTime;
    private long endTime;
    private boolean panMode = true;
    private boolean scale = true;
    private boolean valuesVisible;
    private boolean itemClickListenerEnabled;
    private PointF focusPoint;
    private float focusRadius;

    public SplineChart() {
        focusPaint.setColor(Color.RED);
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        updatePlotArea();
    }

    public void setChartSize(int width, int height) {
        this.width = width;
        this.height = height;
        updatePlotArea();
    }

    private void updatePlotArea() {
        // The Math.max calls stop the rectangle from inverting when padding exceeds the size. With
        // width 100 and paddings of 60 on each side, right = max(60, 40) = 60, which gives a
        // zero-width plot. setPadding and setChartSize both recompute it, so they can be called in
        // either order.
        plotArea.rect.set(paddingLeft, paddingTop, Math.max(paddingLeft, width - paddingRight),
                Math.max(paddingTop, height - paddingBottom));
    }

    public Border getBorder() {
        return border;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    /**
     * Where the last render put the points of the first series: the plot's origin first, then one
     * entry per point.
     */
    public List<PointF> getDotPositions() {
        // Returns a copy of the list, so callers can iterate while a later render replaces its
        // contents.
        synchronized (dotPositions) {
            return new ArrayList<PointF>(dotPositions);
        }
    }

    /** Marks this point with a circle of the given radius on the next render. */
    public void showFocusPoint(PointF point, float radius) {
        focusPoint = point;
        focusRadius = radius;
    }

    public void disablePanMode() {
        panMode = false;
    }

    public void disableScale() {
        scale = false;
    }

    public boolean isPanModeEnabled() {
        return panMode;
    }

    public boolean isScaleEnabled() {
        return scale;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<SplineData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCustomLines(List<CustomLine> customLines) {
        this.customLines = customLines;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void showValues() {
        valuesVisible = true;
    }

    public void enableLabelWrap() {
        categoryAxis.setLabelWrap(true);
    }

    public void enableItemClickListener() {
        itemClickListenerEnabled = true;
    }

    public boolean isItemClickListenerEnabled() {
        return itemClickListenerEnabled;
    }

    public void render(Canvas canvas) {
        // Until setChartSize has given a positive width and height, render draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        RectF plot = plotArea.rect;
        canvas.save();
        // the chart is drawn at its own size, placed in the canvas by its alignment
        float dx = 0;
        // For a 1080px canvas and a 1000px chart, CENTER gives dx = 40, RIGHT gives 80 and LEFT
        // keeps 0. The Math.max below stops a chart wider than the canvas from moving off the left
        // edge. The save and restore around this undo the translation.
        if (alignment == Alignment.CENTER) {
            dx = (canvas.getWidth() - width) / 2f;
        } else if (alignment == Alignment.RIGHT) {
            dx = canvas.getWidth() - width;
        }
        canvas.translate(Math.max(0, dx), 0);
        if (border.visible) {
            canvas.drawRect(0, 0, width, height, border.linePaint);
        }
        // Grid and axes come first so the custom lines, curves, focus circle and tooltip are
        // painted over them.
        dataAxis.render(canvas, plot);
        categoryAxis.render(canvas, plot, categories);
        if (customLines != null) {
            for (CustomLine line : customLines) {
                line.render(canvas, plot, dataAxis);
            }
        }
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                // Only series 0 records its positions for getDotPositions.
                renderSeries(canvas, plot, dataSource.get(i), i == 0);
            }
        }
        if (focusPoint != null) {
            // The coordinates are in the translated chart space, like the plot. The circle is
            // redrawn on every render until showFocusPoint is called with null.
            canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, focusPaint);
        }
        // ToolTip.render clears its lines after drawing, so a tooltip appears only on the render
        // that follows its addLine calls.
        toolTip.render(canvas);
        canvas.restore();
    }

    private float timeToX(long time, RectF plot) {
        // When the time span is zero or negative, every point goes to the plot's centre x, which
        // avoids a division by zero.
        if (endTime <= startTime) {
            return plot.centerX();
        }
        // Example: startTime 0, endTime 1000, time 250, plot left 50, width 400 gives 50 + 0.25 *
        // 400 = 150. The fraction is computed in double, and times outside the span land outside
        // the plot.
        return plot.left + (float) ((time - startTime) / (double) (endTime - startTime)) * plot.width();
    }

    private void renderSeries(Canvas canvas, RectF plot, SplineData data, boolean first) {
        List<SamplePoint> points = data.getPoints();
        List<PointF> positions = new ArrayList<PointF>();
        // The origin entry is added even for an empty series, so in getDotPositions entry i + 1
        // always belongs to point i.
        positions.add(new PointF(plot.left, plot.bottom));
        if (points == null || points.isEmpty()) {
            keepPositions(positions, first);
            return;
        }
        List<PointF> xy = new ArrayList<PointF>(points.size());
        for (SamplePoint p : points) {
            xy.add(new PointF(timeToX(p.getTime(), plot), dataAxis.valueToY(p.getValue(), plot)));
        }
        positions.addAll(xy);
        keepPositions(positions, first);

        // Catmull-Rom spline through the points, as cubic Bezier segments
        Path path = new Path();
        // Each segment from p1 to p2 uses its neighbours p0 and p3, with the indices clamped at
        // the ends so p0 = p1 for the first segment and p3 = p2 for the last. For x values 0, 100,
        // 200 the first segment gets c1x = 0 + 100 / 6 ≈ 16.7 and c2x = 100 - 200 / 6 ≈ 66.7. With
        // a single point the loop never runs and only the dot shows.
        path.moveTo(xy.get(0).x, xy.get(0).y);
        for (int i = 0; i < xy.size() - 1; i++) {
            PointF p0 = xy.get(Math.max(0, i - 1));
            PointF p1 = xy.get(i);
            PointF p2 = xy.get(i + 1);
            PointF p3 = xy.get(Math.min(xy.size() - 1, i + 2));
            float c1x = p1.x + (p2.x - p0.x) / 6f;
            float c1y = p1.y + (p2.y - p0.y) / 6f;
            float c2x = p2.x - (p3.x - p1.x) / 6f;
            float c2y = p2.y - (p3.y - p1.y) / 6f;
            path.cubicTo(c1x, c1y, c2x, c2y, p2.x, p2.y);
        }
        Paint linePaint = data.getLinePaint();
        linePaint.setStyle(Paint.Style.STROKE);
        // This changes the series' own paint. LineStyle.applyTo sizes the dashes from the stroke
        // width, so the width must be set before render.
        data.getLineStyle().applyTo(linePaint);
        canvas.save();
        // Clips horizontally to the plot, but widens the top and bottom by the stroke width so a
        // curve lying on the edge keeps its full thickness. The spline's overshoot and any
        // out-of-range points are cut off; the dots and labels are drawn after restore and are not
        // clipped.
        canvas.clipRect(plot.left, plot.top - linePaint.getStrokeWidth(), plot.right,
                plot.bottom + linePaint.getStrokeWidth());
        canvas.drawPath(path, linePaint);
        canvas.restore();

        if (data.getDotStyle() != DotStyle.HIDE) {
            Paint dotPaint = data.getDotPaint();
            dotPaint.setStyle(data.getDotStyle() == DotStyle.RING ? Paint.Style.STROKE : Paint.Style.FILL);
            // The radius is at least 3px and otherwise 1.5 times the stroke width, so the default
            // stroke of 2 gives 3.
            float r = Math.max(3f, linePaint.getStrokeWidth() * 1.5f);
            for (PointF p : xy) {
                canvas.drawCircle(p.x, p.y, r, dotPaint);
            }
        }
        if (valuesVisible && data.isLabelVisible()) {
            // A new paint is built on each render, coloured like the line and sized like the data
            // axis tick labels.
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(linePaint.getColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dataAxis.getTickLabelPaint().getTextSize());
            for (int i = 0; i < xy.size(); i++) {
                // xy and points share indices, so each label shows its own point's value,
                // formatted by the data axis and drawn 8px above the point.
                canvas.drawText(dataAxis.formatLabel(points.get(i).getValue()), xy.get(i).x, xy.get(i).y - 8,
                        textPaint);
            }
        }
    }

    private void keepPositions(List<PointF> positions, boolean first) {
        // Positions of every series except the first are discarded.
        if (!first) {
            return;
        }
        synchronized (dotPositions) {
            dotPositions.clear();
            dotPositions.addAll(positions);
        }
    }
}
