// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.components.XAxis).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition pos) {
	}
}
