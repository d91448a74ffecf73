// Stand-in for MPAndroidChart's CandleEntry (2.x API): a candle whose value is the middle of its
// high and low shadows.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	private final float shadowHigh;

	public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
		super((shadowH + shadowL) / 2f, xIndex);
		shadowHigh = shadowH;
	}

	public float getHigh() {
		return shadowHigh;
	}
}
