package com.cyvalix.view.barchart;

import com.cyvalix.utils.chart.data.MyData;

/**
 * One bar of the bar chart: its name, its colour and its value (the first of its data).
 */
public class MyData2 extends MyData {
}
