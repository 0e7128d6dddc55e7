package com.cyvalix.view.barchart;

import com.cyvalix.utils.chart.data.XY;

/**
 * A scroll offset of the bar chart, in px.
 */
public class XY2 extends XY {
}
