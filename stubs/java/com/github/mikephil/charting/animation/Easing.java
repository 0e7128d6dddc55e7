// Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting.animation.Easing): only the
// easing names; the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseInOutQuad
	}
}
