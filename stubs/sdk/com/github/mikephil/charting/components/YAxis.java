// Stand-in for MPAndroidChart's YAxis (2.x API): a fixed value range when one is set.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private float mCustomAxisMin = Float.NaN;
	private float mCustomAxisMax = Float.NaN;
	private boolean mDrawZeroLine;

	public void setAxisMinValue(float min) {
		mCustomAxisMin = min;
	}

	public void setAxisMaxValue(float max) {
		mCustomAxisMax = max;
	}

	public float getAxisMinValue() {
		return mCustomAxisMin;
	}

	public float getAxisMaxValue() {
		return mCustomAxisMax;
	}

	public void setDrawZeroLine(boolean enabled) {
		mDrawZeroLine = enabled;
	}
}
