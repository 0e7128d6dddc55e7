// Stand-in for XCL-Charts 2.x (org.xclcharts.renderer.plot.PlotLegend): the legend of a chart,
// which the stand-in never draws; it only keeps whether it was hidden.
package org.xclcharts.renderer.plot;

public class PlotLegend {

	private boolean mShow = true;

	public void hide() {
		mShow = false;
	}

	public boolean isShow() {
		return mShow;
	}
}
