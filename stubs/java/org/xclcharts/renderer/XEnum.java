// Stand-in for XCL-Charts 2.x (org.xclcharts.renderer.XEnum): the enums the project names.
package org.xclcharts.renderer;

public class XEnum {

	/** Where a pie slice's label goes. */
	public enum SliceLabelStyle {
		INSIDE, OUTSIDE
	}
}
