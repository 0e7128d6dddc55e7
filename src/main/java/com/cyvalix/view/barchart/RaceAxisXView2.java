package com.cyvalix.view.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;

/**
 * The x axis of the bar chart: the strings of RaceCommon2.xScaleArray in the strip under the bars,
 * string i starting at bar run i. The strings are padded so each name falls under its bar when a
 * glyph is a quarter of a bar wide, so that is the text size used.
 */
public class RaceAxisXView2 extends View {

	private int width;
	private int height;

	public RaceAxisXView2(Context context) {
		super(context);
	}

	/**
	 * Sets the size of the axis: the width of the bars (at least their run, raceWidth, as the bars
	 * beside it), and their height plus the label strip.
	 */
	public void initValue(int width, int height) {
		this.width = Math.max(width, RaceCommon2.raceWidth);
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
		if (RaceCommon2.xScaleArray == null) {
			return;
		}
		Paint text = ChartDraw.textPaint();
		text.setTextSize(RaceCommon2.barWidth / 4f);
		for (int i = 0; i < RaceCommon2.xScaleArray.length; i++) {
			canvas.drawText(RaceCommon2.xScaleArray[i], i * RaceCommon2.raceWidth, baseline, text);
		}
	}
}
