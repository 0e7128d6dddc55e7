// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.AxisBase): takes the
// axis settings and draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

	public void setTypeface(Typeface tf) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setGridLineWidth(float width) {
	}
}
