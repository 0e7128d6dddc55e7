package com.cyvalix.utils.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvalix.utils.chart.ChartDraw;
import com.cyvalix.utils.chart.data.Common;
import com.cyvalix.utils.chart.data.MyData;

/**
 * The lines of the line chart: one polyline per series of Common.DataSeries in its colour, point i
 * under x label i and at its height on the scale of Common.yScaleArray.
 */
public class LineView extends View {

	private int width;
	private int height;
	private boolean showPoints;

	public LineView(Context context) {
		super(context);
	}

	/**
	 * Sets the size of the view; showPoints marks every value with a dot.
	 */
	public void initValue(int width, int height, boolean showPoints) {
		this.width = width;
		this.height = height;
		this.showPoints = showPoints;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (Common.yScaleArray == null || Common.DataSeries == null) {
			return;
		}
		ChartDraw.drawGrid(canvas, Common.yScaleArray, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(3);
		for (MyData series : Common.DataSeries) {
			int[] data = series.getData();
			paint.setColor(series.getColor());
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < data.length; i++) {
				float x = ChartDraw.slotCenter(i, data.length, width);
				float y = ChartDraw.valueToY(data[i], Common.yScaleArray, height);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				if (showPoints) {
					canvas.drawCircle(x, y, 5, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
