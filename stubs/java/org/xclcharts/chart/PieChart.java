// Stand-in for XCL-Charts 2.x (org.xclcharts.chart.PieChart): keeps its slices (getDataSource()),
// start angle, label style and size. render(Canvas) draws a plain placeholder: one arc per slice in
// its colour, sized by its share, with its label; there is no 3D, ring or rose drawing.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.List;

public class PieChart {

	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PlotLegend mPlotLegend = new PlotLegend();
	private XEnum.SliceLabelStyle mLabelStyle = XEnum.SliceLabelStyle.INSIDE;
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor;
	private float mWidth, mHeight;
	private float mLeft, mTop, mRight, mBottom;
	private float mInitialAngle;
	private List<PieData> mDataSource;

	public PieChart() {
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLabelStyle(XEnum.SliceLabelStyle style) {
		mLabelStyle = style;
	}

	public XEnum.SliceLabelStyle getLabelStyle() {
		return mLabelStyle;
	}

	public Paint getLabelPaint() {
		return mLabelPaint;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setChartRange(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public void setDataSource(List<PieData> dataSource) {
		mDataSource = dataSource;
	}

	public List<PieData> getDataSource() {
		return mDataSource;
	}

	public void setInitialAngle(float angle) {
		mInitialAngle = angle;
	}

	public float getInitialAngle() {
		return mInitialAngle;
	}

	public PlotLegend getPlotLegend() {
		return mPlotLegend;
	}

	public boolean render(Canvas canvas) throws Exception {
		if (mApplyBackgroundColor) {
			canvas.drawColor(mBackgroundColor);
		}
		float radius = Math.min(mWidth - mLeft - mRight, mHeight - mTop - mBottom) / 2;
		if (mDataSource == null || radius <= 0) {
			return true;
		}
		double total = 0;
		for (PieData d : mDataSource) {
			total += d.getPercentage();
		}
		float cx = mLeft + (mWidth - mLeft - mRight) / 2;
		float cy = mTop + (mHeight - mTop - mBottom) / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float labelRadius = mLabelStyle == XEnum.SliceLabelStyle.OUTSIDE ? radius * 1.15f : radius * 0.6f;
		Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float angle = mInitialAngle;
		for (PieData d : mDataSource) {
			// Each sweep is a share of the summed percentages, so slices of 30 and 10 get 270 and
			// 90 degrees; XCL-Charts instead takes each percentage of 360 degrees as it is.
			float sweep = total > 0 ? (float) (360 * d.getPercentage() / total) : 0;
			slicePaint.setColor(d.getColor());
			// Selected slices are drawn in place here, not pulled out from the centre as
			// XCL-Charts draws them.
			canvas.drawArc(oval, angle, sweep, true, slicePaint);
			double middle = Math.toRadians(angle + sweep / 2);
			canvas.drawText(d.getLabel(), cx + (float) Math.cos(middle) * labelRadius,
					cy + (float) Math.sin(middle) * labelRadius, mLabelPaint);
			angle += sweep;
		}
		return true;
	}
}
