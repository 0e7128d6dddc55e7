// Stand-in for XCL-Charts 2.x (org.xclcharts.chart.PieData): one pie slice, its label, its share in
// percent and its colour.
package org.xclcharts.chart;

public class PieData {

	private final String mKey;
	private final String mLabel;
	private final double mPercentage;
	private final int mColor;
	private final boolean mSelected;

	public PieData(String key, String label, double percentage, int color) {
		this(key, label, percentage, color, false);
	}

	public PieData(String key, String label, double percentage, int color, boolean selected) {
		mKey = key;
		mLabel = label;
		mPercentage = percentage;
		mColor = color;
		mSelected = selected;
	}

	public String getKey() {
		return mKey;
	}

	public String getLabel() {
		return mLabel;
	}

	public double getPercentage() {
		return mPercentage;
	}

	public int getColor() {
		return mColor;
	}

	public boolean isSelected() {
		return mSelected;
	}
}
