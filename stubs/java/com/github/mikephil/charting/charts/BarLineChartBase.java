// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.charts.BarLineChartBase): a chart
// with an x axis and two y axes. The axes take their settings and draw nothing; the chart draws a
// plain placeholder of its data: one solid bar per entry, sized by its value against the largest
// value, in its data set's colour, under (or, for a horizontal chart, beside) the x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setMaxVisibleValueCount(int count) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	/** Whether the bars grow from the left, with the labels beside them, rather than from the bottom. */
	protected boolean isHorizontal() {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		T data = getData();
		if (data == null || data.getXVals().isEmpty()) {
			return;
		}
		boolean horizontal = isHorizontal();
		List<String> labels = data.getXVals();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		float widest = 1;
		for (String label : labels) {
			widest = Math.max(widest, paint.measureText(label));
		}
		float slot = (float) (horizontal ? getHeight() : getWidth()) / labels.size();
		if (!horizontal && widest > slot) {
			// shrink the labels until each fits under its own bars
			paint.setTextSize(paint.getTextSize() * slot / widest);
			widest = slot;
		}
		float labelSpace = horizontal ? widest + paint.getTextSize() / 2 : paint.getFontSpacing();
		float length = (horizontal ? getWidth() : getHeight()) - labelSpace;

		float max = 0;
		for (DataSet<?> set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				max = Math.max(max, e.getVal());
			}
		}
		int sets = data.getDataSets().size();
		for (int s = 0; max > 0 && s < sets; s++) {
			DataSet<?> set = data.getDataSets().get(s);
			for (int i = 0; i < set.getYVals().size(); i++) {
				Entry e = set.getYVals().get(i);
				paint.setColor(set.getColors().get(i % set.getColors().size()));
				float from = slot * e.getXIndex() + slot * (0.1f + 0.8f * s / sets);
				float to = from + slot * 0.8f / sets;
				float size = length * e.getVal() / max;
				if (horizontal) {
					canvas.drawRect(labelSpace, from, labelSpace + size, to, paint);
				} else {
					canvas.drawRect(from, length - size, to, length, paint);
				}
			}
		}

		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(horizontal ? Paint.Align.LEFT : Paint.Align.CENTER);
		for (int i = 0; i < labels.size(); i++) {
			float middle = slot * i + slot / 2;
			if (horizontal) {
				canvas.drawText(labels.get(i), 0, middle - (paint.ascent() + paint.descent()) / 2, paint);
			} else {
				canvas.drawText(labels.get(i), middle, getHeight() - paint.descent(), paint);
			}
		}
	}
}
