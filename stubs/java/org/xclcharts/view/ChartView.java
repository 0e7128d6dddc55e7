// Stand-in for XCL-Charts 2.x (org.xclcharts.view.ChartView): the chart View that subclasses
// extend, overriding render(Canvas) to draw their chart; by itself it draws nothing.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ChartView extends GraphicalView {

	public ChartView(Context context) {
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void render(Canvas canvas) {
	}
}
