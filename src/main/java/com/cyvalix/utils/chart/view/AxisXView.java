package com.cyvalix.utils.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;
import com.cyvalix.utils.chart.data.Common;

/**
 * The x axis of the line chart: the labels of Common.xScaleArray in the strip under the lines,
 * each under its point.
 */
public class AxisXView extends View {

	private int width;
	private int height;

	public AxisXView(Context context) {
		super(context);
	}

	/** Sets the size of the axis: the width of the lines, and their height plus the label strip. */
	public void initValue(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float baseline = ChartDraw.drawXAxisLine(canvas, width, height);
		if (Common.xScaleArray == null) {
			return;
		}
		Paint text = ChartDraw.textPaint();
		text.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < Common.xScaleArray.length; i++) {
			canvas.drawText(Common.xScaleArray[i],
					ChartDraw.slotCenter(i, Common.xScaleArray.length, width), baseline, text);
		}
	}
}
