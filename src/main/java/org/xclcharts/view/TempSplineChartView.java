/*
 * Draws a temperature curve over time with dashed limit lines as an Android view, and shows a
 * tooltip for the sample under a tap. setSafeTempLine stores the low and high limits and builds
 * the dashed lines. setData copies the samples, adds points on the limit lines where the level
 * changes, and builds the single series and the time labels. applyChartConfig hands these lists to
 * the chart. A released tap is queued on a pool thread, where showPointInfo maps its x position to
 * a sample, sets the focus point and tooltip, and requests a redraw; setData, onDraw and
 * showPointInfo all lock on the view.
 */
package org.xclcharts.view;

import chartlib.core.chart.CustomLine;
import temperature.curve.point.SamplePoint;
import chartlib.core.chart.SplineChart;
import chartlib.core.chart.SplineData;
import chartlib.core.common.DensityUtil;
import chartlib.core.renderer.Alignment;
import chartlib.core.renderer.DotStyle;
import chartlib.core.renderer.LineStyle;
import chartlib.core.renderer.axis.DataAxis;
import chartlib.core.renderer.info.ToolTip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.util.DelayedThreadPool;
import com.galnenor.iot.sdk.util.Level2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TempSplineChartView extends ChartView {

	private final String TAG = "TempLinearChartView";
	/**
	 * Delay for the second redraw that showPointInfo requests; 10000 ms is 10 s.
	 */
	private final int refreshIntervalMs = 10000;

	private SplineChart chart;

	// 分类轴数据
	private LinkedList<String> labels;

	// Y轴数据序列
	private LinkedList<SplineData> series;
	/**
	 * The same list object is given to the chart by applyChartConfig, so setSafeTempLine's clear
	 * and add change what is drawn.
	 */
	private List<CustomLine> safeLines;

	// 低安全温度
	private float lowTemp;
	// 高安全温度
	private float highTemp;

	/**
	 * Number of evenly spaced time labels taken before the last sample's label is appended; see
	 * updateLabels.
	 */
	private int pointCount = 4;

	private boolean drawing;
	/**
	 * Cached chart dot positions; setData sets this to null so the next tap reads positions for
	 * the new series.
	 */
	private List<PointF> points;

	/**
	 * Created lazily on the first tap release; the single touchTask is reused, so a newer tap
	 * overwrites the stored coordinates.
	 */
	private DelayedThreadPool taskRunner;
	private TouchTask touchTask;

	public TempSplineChartView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initChart();
	}

	public TempSplineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initChart();
	}

	public TempSplineChartView(Context context) {
		super(context);

		initChart();
	}

	/**
	 * 设置Y轴范围
	 * @param ymin
	 * @param ymax
	 */
	public void setYAxisRange(float ymin,float ymax){
		// Example: ymin 10 and ymax 30 give range 20, axis 9 to 32 and step 2.3, so ten steps
		// cover the data plus 5% below and 10% above.
		DataAxis axis = chart.getDataAxis();
		double range = ymax - ymin;
		axis.setAxisMin(ymin - 0.05 * range);
		chart.getDataAxis().setAxisMax(ymax + 0.1 * range);
		chart.getDataAxis().setAxisSteps(range  * 1.15 / 10);
	}


	/**
	 * Runs on the touch task's pool thread, not the UI thread, so redraws are requested with
	 * postInvalidate. Holds the view's lock, so setData and onDraw do not run meanwhile.
	 */
	private synchronized void showPointInfo(float x, float y) {
		// Taps do nothing until applyChartConfig has enabled item clicks.
		if (!chart.isItemClickListenerEnabled()) {
			return;
		}
		if (series.size() == 0) {
			return;
		}

		float xMin = chart.getPlotArea().getLeft();
		float xMax = chart.getPlotArea().getRight();
		float yMin = chart.getPlotArea().getTop();
		float yMax = chart.getPlotArea().getBottom();

		if (x < xMin || x > xMax || y < yMin || y > yMax) {
			return ;
		}

		// setData keeps a single series, the latest.
		int labelCount = series.get(0).getPoints().size();
		float plotWidth = xMax - xMin;

		// labelCount here is the series' sample count, not the label list. Example: plot from x
		// 30, 300 px wide, 10 samples, tap at 180 gives (150 / 300) * 10 = index 5.
		int labelIndex = (int) ((x - xMin) / plotWidth * labelCount);

		List<SamplePoint> values = series.get(0).getPoints();
		// A tap exactly at the right edge yields index labelCount, which has no sample.
		if (labelIndex >= values.size()) {
			return;
		}

		// Dot positions are read once, on the first touch after setData, and kept for later touches.
		if (this.points == null) {
			points = chart.getDotPositions();
		}
		// The plot's origin comes first, so point labelIndex is entry labelIndex + 1.
		if (!points.isEmpty() && labelIndex + 1 >= points.size()) {
			return;
		}

		// 取值点坐标
		float _x;
		float _y;
		if (points.size() == 0) { // 没有取值点坐标时以图中线的中点为中点
			_x = plotWidth / 2;
			_y = (yMax - yMin) / 2;
		} else if (points.size() < 5) { // 取值点较少时按索引计算横坐标
			// Example: labelCount 3, index 0 and width 300 give _x = 100.
			_x = plotWidth * (labelIndex + 1) / labelCount;
			_y = points.get(labelIndex + 1).y;
		} else { // 横坐标取触摸位置
			_x = x;
			_y = points.get(labelIndex + 1).y;
		}

		// 取值点数据
		SamplePoint point = values.get(labelIndex);
		long time = point.getTime();
		float data = point.getValue();

		Paint dateBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint dataBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 修改图中取值点样式
		Paint pointPaint = chart.getFocusPaint();
		ToolTip tooltip = chart.getToolTip();
		// Focus dot of radius 10 at the chosen position; its paint is restyled below.
		chart.showFocusPoint(new PointF(_x, _y), 10);
		pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointPaint.setStrokeWidth(5);
		dateBarPaint.setColor(Color.WHITE);
		dataBarPaint.setColor(Color.WHITE);
		// Dot and tooltip colours follow the sample's level: H uses the high colour, L the low
		// colour, anything else the primary dark colour.
		if (point.getLevel() == Level2.H) {
			pointPaint.setColor(getResources().getColor(R.color.out_high));
			tooltip.getBorderPaint().setColor(getResources().getColor(R.color.out_high));
			tooltip.getBackgroundPaint().setColor(getResources().getColor(R.color.out_high));
		} else if (point.getLevel() == Level2.L) {
			pointPaint.setColor(getResources().getColor(R.color.out_low));
			tooltip.getBorderPaint().setColor(getResources().getColor(R.color.out_low));
			tooltip.getBackgroundPaint().setColor(getResources().getColor(R.color.out_low));
		} else {
			pointPaint.setColor(getResources().getColor(R.color.iot_sdk_colorPrimaryDark));
			tooltip.getBorderPaint().setColor(getResources().getColor(R.color.iot_sdk_colorPrimaryDark));
			tooltip.getBackgroundPaint().setColor(getResources().getColor(R.color.iot_sdk_colorPrimaryDark));
		}

		// 显示tooltip
		tooltip.setAnchor(_x, _y, yMin);
		tooltip.setAlign(Paint.Align.CENTER);

		// 显示日期tooltip
		dateBarPaint.setTextSize(24f);
		tooltip.addLine(formatTime(time), dateBarPaint);
		// 显示数据tooltip
		dataBarPaint.setTextSize(36f);
		tooltip.addLine(getResources().getString(R.string.unit_c_num, data),
				dataBarPaint);
		if (!drawing) {
			postInvalidate();
			postInvalidateDelayed(refreshIntervalMs);
		}
	}

	/**
	 * Called by every constructor; the three lists are created once here and shared with the
	 * chart, so the setters later only change their contents.
	 */
	private void initChart() {
		labels = new LinkedList<String>();
		series = new LinkedList<SplineData>();
		safeLines = new LinkedList<CustomLine>();

		chart = new SplineChart();

		chart.setAlignment(Alignment.CENTER);
		// 设置绘图区默认缩进px值
		int[] ltrb = getBarLnDefaultSpadding();
		chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

		chart.getBorder().getLinePaint().setColor(Color.BLACK);

		this.bindChart(this, chart);
	}

	/* 指定chart的产生器并应用设置 */
	public void applyChartConfig() {
		try {
			chart.disablePanMode();
			chart.disableScale();

			chart.setCategories(labels);
			chart.setDataSource(series);
			chart.setCustomLines(safeLines);
			chart.getCategoryAxis().setLabelMaxLength(20);

			chart.getCategoryAxis().hideTickMarks();
			chart.getDataAxis().hideTickMarks();
			// Data axis tick labels are produced by a formatter that receives this view.
			chart.getDataAxis().setLabelFormatter(new DataAxisLabelFormatter(this));

			chart.showValues();

			chart.enableLabelWrap();
			chart.enableItemClickListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: at density 2 the 30, 30, 35 and 20 dp paddings become 60, 60, 70 and 40 px.
	 */
	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 30); // left
		ltrb[1] = DensityUtil.dip2px(getContext(), 30); // top
		ltrb[2] = DensityUtil.dip2px(getContext(), 35); // right
		ltrb[3] = DensityUtil.dip2px(getContext(), 20); // bottom
		return ltrb;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dequeues a pending tap lookup when the view leaves the window.
		if (taskRunner != null && touchTask != null) {
			taskRunner.remove(touchTask);
		}
		super.onDetachedFromWindow();
	}

	/* 绘图 */
	@Override
	public synchronized void onDraw(Canvas canvas) {
		// The flag is true only while the base class draws, and the touch code checks it. The
		// touch lookup on the pool thread holds the same lock, so it never changes the chart,
		// tooltip or paints mid-draw.
		if (!drawing) {
			drawing = true;
			super.onDraw(canvas);
			drawing = false;
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// A render exception is printed instead of propagating out of the drawing pass.
			chart.render(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 缩放 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's size equal to the view's pixel size.
		chart.setChartSize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a release acts; returning true for every event keeps the rest of the gesture coming
		// to this view.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (!drawing) {
					if (taskRunner == null) {
						taskRunner = new DelayedThreadPool();

					}
					if (touchTask == null) {
						touchTask = new TouchTask();
					}
					touchTask.setTouchPoint(event.getX(), event.getY());
					// Removing before executing drops an earlier queued tap, so only the latest
					// position is looked up.
					taskRunner.remove(touchTask);
					taskRunner.execute(touchTask);
				}
				break;
		}
		return true;
	}

	public synchronized void setData(ArrayList<SamplePoint> data) {
		// Axis settings are applied even for empty data; then the previous series stays shown.
		chart.getDataAxis().setMinorSteps(1);
		chart.getDataAxis().getTickLabelPaint().setTextSize(22f);
		chart.getCategoryAxis().getTickLabelPaint().setTextSize(22f);

		if (data.size() == 0) {
			return;
		}

		// 在等级变化处插入落在安全温度线上的过渡点
		data = new ArrayList<SamplePoint>(data);
		for (int i = 0; i < data.size() - 1; i++) {
			// Where the level changes between neighbours, points sit on the safe line so the curve
			// crosses it there. lowTemp and highTemp must be set by setSafeTempLine first, or they
			// stay 0. They go into a copy, so the caller's list stays as it was and a second call
			// with it adds them once; the loop bound is re-read as the copy grows.
			Level2 left = data.get(i).getLevel();
			Level2 right = data.get(i + 1).getLevel();

			if (left != right) {
				if (left == Level2.M) {
					// Example: an M sample at time 1000 followed by an H sample at time 3000 gets
					// a point at 2000 on highTemp.
					long mid = (data.get(i).getTime() + data.get(i + 1).getTime()) / 2;
					float y = (right == Level2.H ? highTemp : lowTemp);
					SamplePoint point = new SamplePoint(Level2.M, 0, mid, y);
					data.add(i + 1, point);
					i++;
				} else if (right == Level2.M) {
					long mid = (data.get(i).getTime() + data.get(i + 1).getTime()) / 2;
					float y = (left == Level2.H ? highTemp : lowTemp);
					SamplePoint point = new SamplePoint(Level2.M, 0, mid, y);
					data.add(i + 1, point);
					i++;
				} else {
					// Example: H at time 0 followed by L at 90 gives points at 30 on highTemp and
					// 60 on lowTemp; all added points carry level M, and the two i++ skip past
					// them.
					long delta = data.get(i + 1).getTime() - data.get(i).getTime();
					float y = (left == Level2.H ? highTemp : lowTemp);
					SamplePoint point = new SamplePoint(Level2.M, 0, data.get(i).getTime() + delta / 3,
							y);
					data.add(i + 1, point);
					i++;

					y = (left == Level2.H ? lowTemp : highTemp);
					point = new SamplePoint(Level2.M, 0, data.get(i - 1).getTime() + delta * 2 / 3, y);
					data.add(i + 1, point);
					i++;
				}
			}
		}

		// The one series has an empty title and a fixed blue-grey colour, drawn as a dotted line.
		SplineData line = new SplineData("", data, Color.rgb(128, 181, 213));
		line.getLinePaint().setStrokeWidth(3.5f);
		line.getLinePaint().setAntiAlias(true);
		line.getLinePaint().setFlags(Paint.FILTER_BITMAP_FLAG);
		line.setLineStyle(LineStyle.DOT);

		// 不显示线上的点
		line.setLabelVisible(false);
		line.setDotStyle(DotStyle.HIDE);

		//设定x轴的范围
		long start = data.get(0).getTime();
		long end = data.get(data.size() - 1).getTime();
		chart.setStartTime(start);
		chart.setEndTime(end);

		updateLabels(data);

		series.clear();
		series.add(line);
		points = null;
		invalidate();
	}

	// 设置安全温度线
	public void setSafeTempLine(ArrayList<Float> data) {
		// Index 0 is the low limit and index 1 the high, so at least two values are needed. Every
		// value gets a dashed line, and a repeated call replaces the lines.
		lowTemp = data.get(0);
		highTemp = data.get(1);
		safeLines.clear();
		for (int i = 0; i < data.size(); i++) {
			CustomLine line = new CustomLine(Double.valueOf(data.get(i)), Color.BLACK);
			line.setLineStyle(LineStyle.DASH);
			line.setLabel(ConvertUtils.formatTemperature(getContext(), data.get(i)));
			line.setLabelAlign(Paint.Align.RIGHT);
			line.getLabelPaint().setTextSize(22);
			line.setLineWidth(2);
			safeLines.add(line);
		}
	}

	private void updateLabels(ArrayList<SamplePoint> data) {
		labels.clear();
		// Example: 10 samples and pointCount 4 give step 2, labels from indices 0, 2, 4 and 6,
		// then 9, which is five in all; 3 samples give three labels.
		if (data.size() >= pointCount) {
			int step = data.size() / pointCount;
			for (int i = 0; i < pointCount; i++) {
				SamplePoint point = data.get(i * step);
				labels.add(formatTime(point.getTime()));
			}
			labels.add(formatTime(data.get(data.size() - 1).getTime()));
		} else {
			for (int i = 0; i < data.size(); i++) {
				SamplePoint point = data.get(i);
				labels.add(formatTime(point.getTime()));
			}
		}
	}

	private String formatTime(long timestamp) {
		// Month/day hour:minute in the default locale and time zone; a new formatter is built on
		// each call.
		return (new SimpleDateFormat("MM/dd HH:mm")).format(timestamp);
	}

	/**
	 * Its coordinates are written on the UI thread by onTouchEvent and read on the pool thread by
	 * run.
	 */
	private class TouchTask implements Runnable {
		private float touchX;
		private float touchY;

		public void setTouchPoint(float x, float y) {
			this.touchX = x;
			this.touchY = y;
		}

		@Override
		public void run() {
			showPointInfo(touchX, touchY);
		}
	}
}
