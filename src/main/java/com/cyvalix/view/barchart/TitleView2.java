package com.cyvalix.view.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;

/**
 * The legend of the bar chart: the colour and name of each series of RaceCommon2.DataSeries.
 */
public class TitleView2 extends View {

	public TitleView2(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), ChartDraw.TITLE_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ChartDraw.drawLegend(canvas, RaceCommon2.DataSeries);
	}
}
