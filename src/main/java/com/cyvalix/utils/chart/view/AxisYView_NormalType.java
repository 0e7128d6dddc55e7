package com.cyvalix.utils.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;
import com.cyvalix.utils.chart.data.Common;

/**
 * The y axis of the line chart: the scale of Common.yScaleArray with its level bands.
 */
public class AxisYView_NormalType extends View {

	private int height;

	public AxisYView_NormalType(Context context) {
		super(context);
	}

	/** Sets the height of the axis, which is that of the lines beside it. */
	public void initValue(int height) {
		this.height = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(Common.YWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ChartDraw.drawYAxis(canvas, Common.yScaleArray, Common.levelName, Common.yScaleColors,
				Common.YWidth, height);
	}
}
