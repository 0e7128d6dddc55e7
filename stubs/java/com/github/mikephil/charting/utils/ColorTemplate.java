// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.utils.ColorTemplate): the named
// colour palettes the charts take their colours from.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = { 0xff9bd770, 0xfff5e46c, 0xfff2b46b, 0xff74c7e8, 0xffec8a99 };
	public static final int[] JOYFUL_COLORS = { 0xffd9487a, 0xfff39a4b, 0xfff6cf5a, 0xff5fb68e, 0xff3e8fc4 };
	public static final int[] COLORFUL_COLORS = { 0xffc23b3b, 0xff3b7fc2, 0xffe0a030, 0xff4aa84a, 0xff7a4ab0 };
	public static final int[] LIBERTY_COLORS = { 0xffcfe8e6, 0xff9ccfcb, 0xff6fb3ae, 0xff4a8f8a, 0xff2e6a66 };
	public static final int[] PASTEL_COLORS = { 0xff8c7bb5, 0xffb58ca8, 0xffa8c7e0, 0xffd6b48c, 0xff9fc49a };

	/** Android's holo blue. */
	public static int getHoloBlue() {
		return 0xff33b5e5;
	}
}
