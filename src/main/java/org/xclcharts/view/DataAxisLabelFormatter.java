package org.xclcharts.view;

import java.math.BigDecimal;

import chartlib.core.common.IFormatterTextCallBack;

/**
 * Data axis labels of TempSplineChartView: the value with one decimal (e.g. "36.5").
 */
class DataAxisLabelFormatter implements IFormatterTextCallBack {

	private final TempSplineChartView view;

	DataAxisLabelFormatter(TempSplineChartView view) {
		this.view = view;
	}

	@Override
	public String textFormatter(String value) {
		try {
			return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
