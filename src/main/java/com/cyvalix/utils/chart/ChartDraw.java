package com.cyvalix.utils.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyvalix.utils.chart.data.MyData;

import java.util.List;

/**
 * Drawing shared by the two scrolling charts, the line chart (utils.chart.view) and the bar chart
 * (view.barchart): the sizes of their axes, the y scale with its level bands, the grid, and the
 * legend. The axis and the plot both place values with valueToY, so they line up.
 */
public class ChartDraw {

	/** Width of the y axis column, in px. */
	public static final int Y_AXIS_WIDTH = 90;
	/** Height of the x label strip under the plot, in px. */
	public static final int X_AXIS_HEIGHT = 40;
	/** Height of the legend row, in px. */
	public static final int TITLE_HEIGHT = 40;
	public static final float TEXT_SIZE = 16f;
	/** Room above the top bound of the scale, so its label is not cut off. */
	private static final int TOP_SPACE = 20;
	private static final int TEXT_COLOR = 0xff666666;
	private static final int GRID_COLOR = 0xffdddddd;

	/**
	 * The y of a value in a view of the given height. Each band between two bounds of the scale
	 * gets the same height, and a value lies linearly inside its band, so a scale such as
	 * 0, 25, 50, 100, 200 still gives even bands. Values past either end stay at that end.
	 */
	public static float valueToY(int value, int[] scale, int height) {
		int bands = scale.length - 1;
		float bandHeight = (height - TOP_SPACE) / (float) bands;
		if (value <= scale[0]) {
			return height;
		}
		for (int i = 0; i < bands; i++) {
			if (value <= scale[i + 1]) {
				float part = (value - scale[i]) / (float) (scale[i + 1] - scale[i]);
				return height - (i + part) * bandHeight;
			}
		}
		return TOP_SPACE;
	}

	/** The x of the middle of slot i when count slots share the width. */
	public static float slotCenter(int i, int count, int width) {
		return width * (2 * i + 1) / (2f * count);
	}

	public static Paint textPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(TEXT_SIZE);
		return paint;
	}

	/**
	 * The y axis: a strip on the right coloured band by band with the level names in it (black on a
	 * light band, white on a dark one), and each bound of the scale written just above its height
	 * on the left.
	 */
	public static void drawYAxis(Canvas canvas, int[] scale, String[] levelName, int[] colors,
			int width, int height) {
		if (scale == null) {
			return;
		}
		int stripLeft = width / 2;
		Paint band = new Paint();
		Paint text = textPaint();
		text.setTextAlign(Paint.Align.CENTER);
		int bands = Math.min(scale.length - 1, Math.min(levelName.length, colors.length));
		for (int i = 0; i < bands; i++) {
			float top = valueToY(scale[i + 1], scale, height);
			float bottom = valueToY(scale[i], scale, height);
			band.setColor(colors[i]);
			canvas.drawRect(stripLeft, top, width, bottom, band);
			int brightness = (299 * Color.red(colors[i]) + 587 * Color.green(colors[i]) + 114 * Color.blue(colors[i])) / 1000;
			text.setColor(brightness > 128 ? Color.BLACK : Color.WHITE);
			canvas.drawText(levelName[i], (stripLeft + width) / 2f, (top + bottom + TEXT_SIZE) / 2, text);
		}
		text.setColor(TEXT_COLOR);
		text.setTextAlign(Paint.Align.RIGHT);
		for (int bound : scale) {
			float y = valueToY(bound, scale, height);
			canvas.drawLine(stripLeft - 4, y, stripLeft, y, text);
			canvas.drawText(String.valueOf(bound), stripLeft - 6, y - 2, text);
		}
	}

	/** A light line across the plot at each bound of the scale. */
	public static void drawGrid(Canvas canvas, int[] scale, int width, int height) {
		Paint paint = new Paint();
		paint.setColor(GRID_COLOR);
		for (int bound : scale) {
			float y = valueToY(bound, scale, height);
			canvas.drawLine(0, y, width, y, paint);
		}
	}

	/** The x axis line on top of the label strip; returns the baseline for the labels under it. */
	public static float drawXAxisLine(Canvas canvas, int width, int height) {
		float y = height - X_AXIS_HEIGHT;
		canvas.drawLine(0, y, width, y, textPaint());
		return y + (X_AXIS_HEIGHT + TEXT_SIZE) / 2;
	}

	/** One colour square and name per series, in a row. */
	public static void drawLegend(Canvas canvas, List<? extends MyData> series) {
		if (series == null) {
			return;
		}
		Paint box = new Paint();
		Paint text = textPaint();
		float x = TEXT_SIZE;
		float top = (TITLE_HEIGHT - TEXT_SIZE) / 2;
		for (MyData data : series) {
			box.setColor(data.getColor());
			canvas.drawRect(x, top, x + TEXT_SIZE, top + TEXT_SIZE, box);
			x += TEXT_SIZE * 1.5f;
			canvas.drawText(data.getName(), x, top + TEXT_SIZE - 2, text);
			x += text.measureText(data.getName()) + TEXT_SIZE * 2;
		}
	}
}
