package com.cyvalix.view.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;

/**
 * The y axis of the bar chart: the scale of RaceCommon2.yScaleArray with its level bands.
 */
public class AxisYView_NormalType2 extends View {

	private int height;

	public AxisYView_NormalType2(Context context) {
		super(context);
	}

	/** Sets the height of the axis, which is that of the bars beside it. */
	public void initValue(int height) {
		this.height = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(RaceCommon2.YWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ChartDraw.drawYAxis(canvas, RaceCommon2.yScaleArray, RaceCommon2.levelName,
				RaceCommon2.yScaleColors, RaceCommon2.YWidth, height);
	}
}
