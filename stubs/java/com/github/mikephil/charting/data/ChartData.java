// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.ChartData): keeps the x
// labels and the data sets (getXVals(), getDataSets()); value text settings are accepted and not
// kept.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> mXVals;
	private final List<T> mDataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public void setValueFormatter(ValueFormatter f) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTypeface(Typeface tf) {
	}
}
