package com.cyvalix.utils.chart.data;

/**
 * A scroll offset of the chart, in px.
 */
public class XY {

	public int x;
	public int y;
}
