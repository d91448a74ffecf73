// Stand-in for MPAndroidChart's LineDataSet (2.x API): entries of one line and how it looks.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

	private List<Entry> mYVals;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private float lineWidth = 2.5f;
	private float circleRadius = 4f;
	private boolean drawCircleHole = true;
	private boolean drawFilled;
	private boolean drawCubic;
	private Drawable fillDrawable;
	private int fillColor = Color.rgb(140, 234, 255);
	private int fillAlpha = 85;
	private int highLightColor = Color.rgb(255, 187, 115);
	private float valueTextSize = 17f;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		this.label = label;
	}

	public void setYVals(List<Entry> yVals) {
		mYVals = yVals;
	}

	@Override
	public int getEntryCount() {
		return mYVals == null ? 0 : mYVals.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return mYVals.get(index);
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public int getColor() {
		return color;
	}

	public void setLineWidth(float width) {
		// Stored as given, unlike MPAndroidChart, which clamps the width to 0.2–10 and converts it
		// from dp to pixels.
		lineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	@Override
	public int getCircleColor(int index) {
		return circleColor;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	@Override
	public boolean isDrawCircleHoleEnabled() {
		return drawCircleHole;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	@Override
	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	/** 这里一律画折线 */
	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public void setFillDrawable(Drawable drawable) {
		fillDrawable = drawable;
	}

	@Override
	public Drawable getFillDrawable() {
		return fillDrawable;
	}

	public void setFillColor(int color) {
		fillColor = color;
		fillDrawable = null;
	}

	@Override
	public int getFillColor() {
		return fillColor;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	@Override
	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setHighLightColor(int color) {
		// Nothing in this stub reads it, unlike MPAndroidChart, which draws highlight lines in
		// this color.
		highLightColor = color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}
}
