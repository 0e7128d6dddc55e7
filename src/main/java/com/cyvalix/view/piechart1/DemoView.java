package com.cyvalix.view.piechart1;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.view.ChartView;

/**
 * Base of the pie chart views: an XCL-Charts ChartView that also gives the room a pie keeps
 * between its plot and the view's edges, where the outside labels go.
 */
public class DemoView extends ChartView {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Left, top, right and bottom padding of a pie in px.
	 */
	protected int[] getPieDefaultSpadding() {
		int[] ltrb = new int[4];
		ltrb[0] = dip2px(20);
		ltrb[1] = dip2px(40);
		ltrb[2] = dip2px(20);
		ltrb[3] = dip2px(20);
		return ltrb;
	}

	private int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
