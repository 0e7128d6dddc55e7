// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.charts.PieChart): keeps its
// PieData (getData()) and the text shown in its centre (getCenterText()); the hole, rotation and
// percent settings are accepted and change nothing. It draws one arc per entry, in its colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

	private String mCenterText = "";

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public String getCenterText() {
		return mCenterText;
	}

	/**
	 * Ignored in this stub, unlike MPAndroidChart, which shows slice values as percentages.
	 */
	public void setUsePercentValues(boolean enabled) {
	}

	public void setDragDecelerationFrictionCoef(float coef) {
	}

	public void setCenterTextTypeface(Typeface tf) {
	}

	/**
	 * Ignored here, so neither a hole nor the centre text is drawn; MPAndroidChart draws both by
	 * default.
	 */
	public void setDrawHoleEnabled(boolean enabled) {
	}

	public void setHoleColorTransparent(boolean enabled) {
	}

	public void setTransparentCircleColor(int color) {
	}

	public void setTransparentCircleAlpha(int alpha) {
	}

	public void setHoleRadius(float percent) {
	}

	public void setTransparentCircleRadius(float percent) {
	}

	public void setDrawCenterText(boolean enabled) {
	}

	public void setRotationAngle(float angle) {
	}

	public void setRotationEnabled(boolean enabled) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the slices only, with no values or legend, unlike MPAndroidChart.
		if (getData() == null) {
			return;
		}
		PieDataSet set = getData().getDataSet();
		float total = 0;
		for (Entry e : set.getYVals()) {
			total += e.getVal();
		}
		float radius = Math.min(getWidth(), getHeight()) * 0.45f;
		RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
				getWidth() / 2f + radius, getHeight() / 2f + radius);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float start = -90;
		for (int i = 0; total > 0 && i < set.getYVals().size(); i++) {
			float sweep = 360 * set.getYVals().get(i).getVal() / total;
			paint.setColor(set.getColors().get(i % set.getColors().size()));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
