package com.cyvalix.fragment.linechart;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * A list row showing a line chart of the given data.
 */
public class LineChartItem extends ChartItem {

	private static final int ROW_HEIGHT_DP = 250;

	private final LineData mChartData;

	public LineChartItem(LineData cd, Context c) {
		mChartData = cd;
	}

	@Override
	public int getItemType() {
		// Line rows are the only rows the lists hold.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, Context c) {
		LineChart chart;
		if (convertView instanceof LineChart) {
			chart = (LineChart) convertView;
		} else {
			chart = new LineChart(c);
			int height = (int) (ROW_HEIGHT_DP * c.getResources().getDisplayMetrics().density + 0.5f);
			chart.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		chart.setDescription("");
		chart.setData(mChartData);
		return chart;
	}
}
