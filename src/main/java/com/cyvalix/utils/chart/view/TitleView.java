package com.cyvalix.utils.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;
import com.cyvalix.utils.chart.data.Common;

/**
 * The legend of the line chart: the colour and name of each series of Common.DataSeries.
 */
public class TitleView extends View {

	public TitleView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), ChartDraw.TITLE_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ChartDraw.drawLegend(canvas, Common.DataSeries);
	}
}
