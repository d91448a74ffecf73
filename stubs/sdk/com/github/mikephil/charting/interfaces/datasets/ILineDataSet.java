// Stand-in for MPAndroidChart's ILineDataSet (2.x API): what a line chart draws of a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	float getLineWidth();

	int getCircleColor(int index);

	float getCircleRadius();

	boolean isDrawCircleHoleEnabled();

	boolean isDrawFilledEnabled();

	Drawable getFillDrawable();

	int getFillColor();

	int getFillAlpha();
}
