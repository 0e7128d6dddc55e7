// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.LineDataSet): a DataSet of
// line points; the line and circle styling is accepted and not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
	}

	public void setCircleSize(float size) {
	}

	public void setCircleColor(int color) {
	}

	public void setHighLightColor(int color) {
	}

	public void setDrawValues(boolean enabled) {
	}
}
