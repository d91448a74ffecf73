// Stand-in for MPAndroidChart's XAxis (2.x API).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}
}
