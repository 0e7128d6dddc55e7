// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.formatter.ValueFormatter): turns
// a chart value into its label.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

	String getFormattedValue(float value);
}
