// Stand-in for MPAndroidChart's ChartTouchListener (2.x API): only its gesture names.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

	public enum ChartGesture {
		SINGLE_TAP
	}
}
