package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import chartlib.core.chart.SplineChart;

/**
 * Base view of a chart: a subclass draws its chart in a(Canvas), called from onDraw, and binds
 * the chart it shows with a(View, chart).
 */
public abstract class a_2 extends View {

	private SplineChart boundChart;

	public a_2(Context context) {
		super(context);
	}

	public a_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public a_2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Binds the chart drawn by this view; its size follows the view's.
	 */
	public void a(View view, SplineChart chart) {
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
	public abstract void a(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.save();
			a(canvas);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
