package com.cyvalix.view.barchart;

import com.cyvalix.utils.chart.ChartDraw;

import java.util.List;

/**
 * What the bar chart views draw, set by the chart screen before it adds them: the sizes, the bar
 * geometry, the x labels, the y scale with its level bands, and one series per bar.
 */
public class RaceCommon2 {

	public static int screenWidth, screenHeight;
	/** Width of a bar and of the gap after it; raceWidth is the width of all the bars. */
	public static int barWidth, space, raceWidth;
	/** Size of the visible chart area. */
	public static int layoutWidth, layoutHeight;
	/** Size of the chart views, which scroll inside the visible area. */
	public static int viewWidth, viewHeight;
	/** Width of the y axis and height of the x label strip, fixed by the views. */
	public static final int YWidth = ChartDraw.Y_AXIS_WIDTH;
	public static final int XHeight = ChartDraw.X_AXIS_HEIGHT;

	/**
	 * Each string labels raceWidth px of bars, padded so that every name sits under its bar when
	 * written at the bar's glyph size (a bar is four glyphs wide).
	 */
	public static String[] xScaleArray;
	/** Bounds of the y scale, rising; band i lies between bound i and i+1. */
	public static int[] yScaleArray;
	/** Name and colour of each band of the scale. */
	public static String[] levelName;
	public static int[] yScaleColors;

	public static List<MyData2> DataSeries;
}
