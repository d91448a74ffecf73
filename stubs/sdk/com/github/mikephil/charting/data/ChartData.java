// Stand-in for MPAndroidChart's ChartData (2.x API): the x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T> {

	protected List<String> mXVals;
	protected List<T> mDataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals != null ? xVals : new ArrayList<String>();
		mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
	}

	public void setXVals(List<String> xVals) {
		mXVals = xVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	/** 数据变化后调用；这里每次绘制都重新计算范围，无需缓存 */
	public void notifyDataChanged() {
	}
}
