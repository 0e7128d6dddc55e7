// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.charts.Chart), the base of its
// chart Views. It keeps the data it is given, so what a chart was fed can be read with getData();
// appearance, animation and highlight calls are accepted and change nothing. Each kind of chart
// draws a plain placeholder of its data in its own onDraw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<?>> extends View {

	private T mData;
	private final Legend mLegend = new Legend();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
	}

	public void animateY(int durationMillis) {
	}

	public void animateY(int durationMillis, Easing.EasingOption easing) {
	}

	public void highlightValues(Highlight[] highs) {
	}
}
