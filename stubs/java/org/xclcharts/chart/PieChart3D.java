// Stand-in for XCL-Charts 2.x (org.xclcharts.chart.PieChart3D): drawn as the plain pie placeholder.
package org.xclcharts.chart;

public class PieChart3D extends PieChart {
}
