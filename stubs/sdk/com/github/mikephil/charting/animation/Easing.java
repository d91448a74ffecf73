// Stand-in for MPAndroidChart's Easing (2.x API): the easing named for a chart animation.
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseInOutQuart
	}
}
