// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.Legend): takes the
// legend settings and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendPosition {
		LEFT_OF_CHART, BELOW_CHART_LEFT
	}

	public void setPosition(LegendPosition pos) {
	}

	public void setTextSize(float size) {
	}

	public void setFormSize(float size) {
	}

	public void setTextColor(int color) {
	}

	public void setXEntrySpace(float space) {
	}

	public void setYEntrySpace(float space) {
	}

	public void setYOffset(float offset) {
	}
}
