// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.formatter.PercentFormatter):
// labels a value as a percentage with one decimal, e.g. 42.5 as "42.5 %".
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter {

	@Override
	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
