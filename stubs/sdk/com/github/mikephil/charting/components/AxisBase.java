// Stand-in for MPAndroidChart's AxisBase (2.x API): grid and limit-line settings of an axis.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid line settings are stored, but nothing draws grid lines, unlike the library.
 */
public abstract class AxisBase extends ComponentBase {

	protected boolean mDrawGridLines = true;
	protected boolean mDrawLimitLineBehindData;
	protected boolean mGridDashed;
	protected final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void disableGridDashedLine() {
		mGridDashed = false;
	}

	public void addLimitLine(LimitLine l) {
		mLimitLines.add(l);
	}

	public void removeAllLimitLines() {
		mLimitLines.clear();
	}

	public List<LimitLine> getLimitLines() {
		return mLimitLines;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		mDrawLimitLineBehindData = enabled;
	}

	public boolean isDrawLimitLinesBehindDataEnabled() {
		return mDrawLimitLineBehindData;
	}
}
