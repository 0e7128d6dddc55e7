package com.cyvalix.utils.chart.data;

import com.cyvalix.utils.chart.ChartDraw;

import java.util.List;

/**
 * What the line chart views draw, set by the chart screen before it adds them: the sizes, the x
 * labels, the y scale with its level bands, and the series.
 */
public class Common {

	public static int screenWidth, screenHeight;
	/** Size of the visible chart area. */
	public static int layoutWidth, layoutHeight;
	/** Size of the chart views, which scroll inside the visible area. */
	public static int viewWidth, viewHeight;
	/** Width of the y axis and height of the x label strip, fixed by the views. */
	public static final int YWidth = ChartDraw.Y_AXIS_WIDTH;
	public static final int XHeight = ChartDraw.X_AXIS_HEIGHT;

	/** One label per point, e.g. the days. */
	public static String[] xScaleArray;
	/** Bounds of the y scale, rising; band i lies between bound i and i+1. */
	public static int[] yScaleArray;
	/** Name and colour of each band of the scale. */
	public static String[] levelName;
	public static int[] yScaleColors;

	public static List<MyData> DataSeries;
}
