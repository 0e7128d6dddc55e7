// Stand-in for XCL-Charts 2.x (org.xclcharts.chart.DountChart, the ring chart): drawn as the plain
// pie placeholder.
package org.xclcharts.chart;

public class DountChart extends PieChart {
}
