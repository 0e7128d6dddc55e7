package com.cyvalix.utils.chart.data;

/**
 * One series of a chart: its name, its colour and its values, one per x label.
 */
public class MyData {

	private String name;
	private int color;
	private int[] data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
