// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.data.DataSet): keeps its entries,
// its label and its colours (getYVals(), getLabel(), getColors()); a set that is given no colour
// has a light blue one.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	private final List<T> mYVals;
	private final String mLabel;
	private List<Integer> mColors = Collections.singletonList(0xff8ceaff);

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** One colour for the whole set. */
	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	public List<Integer> getColors() {
		return mColors;
	}
}
