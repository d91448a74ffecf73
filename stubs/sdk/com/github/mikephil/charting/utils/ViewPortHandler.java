// Stand-in for MPAndroidChart's ViewPortHandler (2.x API): the chart's zoom limits. This chart does
// not zoom, so the limit is only kept.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

	private float maxScaleY = Float.MAX_VALUE;

	public void setMaximumScaleY(float yScale) {
		maxScaleY = yScale;
	}
}
