package com.cyvalix.view.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;

/**
 * The bars of the bar chart: one bar per series of RaceCommon2.DataSeries in its colour, barWidth
 * wide with a gap of space after it, as high as its value on the scale of RaceCommon2.yScaleArray,
 * with the value above it. The view is RaceCommon2.viewWidth wide, and at least as wide as the run
 * of bars (raceWidth), so every bar can be scrolled into sight.
 */
public class RaceBarView2 extends View {

	private int height;

	public RaceBarView2(Context context) {
		super(context);
	}

	/** Sets the height of the bars' area. */
	public void initValue(int height) {
		this.height = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(Math.max(RaceCommon2.viewWidth, RaceCommon2.raceWidth), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (RaceCommon2.yScaleArray == null || RaceCommon2.DataSeries == null) {
			return;
		}
		ChartDraw.drawGrid(canvas, RaceCommon2.yScaleArray, RaceCommon2.viewWidth, height);
		Paint bar = new Paint();
		Paint text = ChartDraw.textPaint();
		text.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < RaceCommon2.DataSeries.size(); i++) {
			MyData2 series = RaceCommon2.DataSeries.get(i);
			int value = series.getData()[0];
			float left = i * (RaceCommon2.barWidth + RaceCommon2.space);
			float top = ChartDraw.valueToY(value, RaceCommon2.yScaleArray, height);
			bar.setColor(series.getColor());
			canvas.drawRect(left, top, left + RaceCommon2.barWidth, height, bar);
			canvas.drawText(String.valueOf(value), left + RaceCommon2.barWidth / 2f, top - 4, text);
		}
	}
}
