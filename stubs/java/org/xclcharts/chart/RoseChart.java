// Stand-in for XCL-Charts 2.x (org.xclcharts.chart.RoseChart): drawn as the plain pie placeholder;
// the paint of its centre is kept but not used.
package org.xclcharts.chart;

import android.graphics.Paint;

public class RoseChart extends PieChart {

	private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Paint getInnerPaint() {
		return mInnerPaint;
	}
}
