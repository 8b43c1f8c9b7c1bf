package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import chartlib.core.chart.SplineChart;

/**
 * Base view of a chart: a subclass draws its chart in render(Canvas), called from onDraw, and binds
 * the chart it shows with bindChart(View, chart).
 */
public abstract class ChartView extends View {

	private SplineChart boundChart;

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Binds the chart drawn by this view; its size follows the view's.
	 */
	public void bindChart(View view, SplineChart chart) {
		boundChart = chart;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			chart.setChartSize(view.getWidth(), view.getHeight());
		}
	}

	public SplineChart getBoundChart() {
		return boundChart;
	}

	/**
	 * Draws the chart.
	 */
	public abstract void render(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.save();
			render(canvas);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
