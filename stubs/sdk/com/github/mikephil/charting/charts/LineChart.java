// Stand-in for MPAndroidChart's LineChart (2.x API): draws each data set as a polyline with its
// circles and fill, the left axis' limit lines, and the marker of a highlighted value. A tap
// highlights the nearest value and tells the listeners.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;

public class LineChart extends BarLineChartBase<LineData> {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float left, top, right, bottom;
	private float yMin, yMax;
	private int xCount;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float density() {
		return getResources().getDisplayMetrics().density;
	}

	/** 计算绘图区域与数值范围（左轴设了范围时用它，否则取数据的最小最大值） */
	private void computeBounds() {
		// A fixed 15 dp margin replaces the library's offsets, which grow to fit the axis labels
		// and legend.
		float offset = 15 * density();
		left = getPaddingLeft() + offset;
		top = getPaddingTop() + offset;
		right = getWidth() - getPaddingRight() - offset;
		bottom = getHeight() - getPaddingBottom() - offset;
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		xCount = mData.getXValCount();
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			ILineDataSet set = mData.getDataSetByIndex(i);
			for (int j = 0; j < set.getEntryCount(); j++) {
				Entry e = set.getEntryForIndex(j);
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
				xCount = Math.max(xCount, e.getXIndex() + 1);
			}
		}
		// Without a set minimum or maximum, the data's own extremes become the edges with no spare
		// room; by default the library pads the axis by a share of the range.
		yMin = Float.isNaN(mAxisLeft.getAxisMinValue()) ? min : mAxisLeft.getAxisMinValue();
		yMax = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? max : mAxisLeft.getAxisMaxValue();
		if (yMin > yMax) {
			yMin = 0;
			yMax = 1;
		} else if (yMin == yMax) {
			yMin -= 1;
			yMax += 1;
		}
	}

	private float xPx(int xIndex) {
		return xCount <= 1 ? (left + right) / 2 : left + xIndex * (right - left) / (xCount - 1);
	}

	private float yPx(float val) {
		return bottom - (val - yMin) / (yMax - yMin) * (bottom - top);
	}

	private static Entry entryForXIndex(ILineDataSet set, int xIndex) {
		for (int j = 0; j < set.getEntryCount(); j++) {
			if (set.getEntryForIndex(j).getXIndex() == xIndex) {
				return set.getEntryForIndex(j);
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData == null || mData.getDataSetCount() == 0) {
			return;
		}
		computeBounds();
		if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
			drawLimitLines(canvas);
		}
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			drawDataSet(canvas, mData.getDataSetByIndex(i));
		}
		if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
			drawLimitLines(canvas);
		}
		drawMarkers(canvas);
	}

	private void drawLimitLines(Canvas canvas) {
		float d = density();
		// Only the left axis' limit lines are drawn; the library also draws those of the right
		// axis.
		for (LimitLine l : mAxisLeft.getLimitLines()) {
			float y = yPx(l.getLimit());
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(l.getLineColor());
			paint.setStrokeWidth(l.getLineWidth() * d);
			paint.setPathEffect(l.getDashPathEffect());
			Path path = new Path();
			path.moveTo(left, y);
			path.lineTo(right, y);
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			if (l.getLabel() != null && l.getLabel().length() > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(l.getTextColor());
				paint.setTypeface(l.getTypeface());
				paint.setTextSize(l.getTextSize() * d);
				paint.setTextAlign(Paint.Align.RIGHT);
				float gap = 4 * d + l.getLineWidth() * d;
				if (l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP) {
					canvas.drawText(l.getLabel(), right - 4 * d, y - gap, paint);
				} else {
					canvas.drawText(l.getLabel(), right - 4 * d, y + gap + paint.getTextSize(), paint);
				}
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTypeface(null);
			}
		}
	}

	private void drawDataSet(Canvas canvas, ILineDataSet set) {
		int count = set.getEntryCount();
		if (count == 0) {
			return;
		}
		float d = density();
		Path line = new Path();
		for (int j = 0; j < count; j++) {
			Entry e = set.getEntryForIndex(j);
			if (j == 0) {
				line.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
			} else {
				line.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
			}
		}
		if (set.isDrawFilledEnabled()) {
			// 折线与底边之间填充：有 Drawable 用它，否则用填充色和透明度
			Path fill = new Path(line);
			fill.lineTo(xPx(set.getEntryForIndex(count - 1).getXIndex()), bottom);
			fill.lineTo(xPx(set.getEntryForIndex(0).getXIndex()), bottom);
			fill.close();
			Drawable drawable = set.getFillDrawable();
			if (drawable != null) {
				canvas.save();
				canvas.clipPath(fill);
				drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
				drawable.draw(canvas);
				canvas.restore();
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(fill, paint);
				paint.setAlpha(255);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.getColor());
		paint.setStrokeWidth(set.getLineWidth() * d);
		canvas.drawPath(line, paint);
		paint.setStyle(Paint.Style.FILL);
		float radius = set.getCircleRadius() * d;
		for (int j = 0; j < count; j++) {
			Entry e = set.getEntryForIndex(j);
			paint.setColor(set.getCircleColor(j));
			canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal()), radius, paint);
			if (set.isDrawCircleHoleEnabled()) {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal()), radius / 2, paint);
			}
		}
	}

	private void drawMarkers(Canvas canvas) {
		if (mMarkerView == null || mIndicesToHighlight == null) {
			return;
		}
		for (Highlight h : mIndicesToHighlight) {
			ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
			Entry e = set == null ? null : entryForXIndex(set, h.getXIndex());
			if (e != null) {
				mMarkerView.refreshContent(e, h);
				mMarkerView.draw(canvas, xPx(e.getXIndex()), yPx(e.getVal()));
			}
		}
	}

	/** 点击：高亮离点击处最近的值（x 取最近的序号，再取 y 最近的数据集） */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (!mTouchEnabled || mData == null || mData.getDataSetCount() == 0) {
			return false;
		}
		if (me.getAction() == MotionEvent.ACTION_UP) {
			if (mGestureListener != null) {
				// Start and end are both reported when the finger lifts; the library reports the
				// start when the finger goes down.
				mGestureListener.onChartGestureStart(me, ChartTouchListener.ChartGesture.SINGLE_TAP);
				mGestureListener.onChartSingleTapped(me);
			}
			computeBounds();
			int xIndex = xCount <= 1 ? 0 : Math.round((me.getX() - left) / (right - left) * (xCount - 1));
			Entry selected = null;
			int selectedSet = -1;
			for (int i = 0; i < mData.getDataSetCount(); i++) {
				Entry e = entryForXIndex(mData.getDataSetByIndex(i), xIndex);
				if (e != null && (selected == null
						|| Math.abs(yPx(e.getVal()) - me.getY()) < Math.abs(yPx(selected.getVal()) - me.getY()))) {
					selected = e;
					selectedSet = i;
				}
			}
			// Tapping the value that is already highlighted highlights it again here, whereas the
			// library clears the highlight.
			if (selected == null) {
				highlightValues(null);
				if (mSelectionListener != null) {
					mSelectionListener.onNothingSelected();
				}
			} else {
				Highlight h = new Highlight(xIndex, selectedSet);
				highlightValues(new Highlight[] { h });
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(selected, selectedSet, h);
				}
			}
			if (mGestureListener != null) {
				mGestureListener.onChartGestureEnd(me, ChartTouchListener.ChartGesture.SINGLE_TAP);
			}
		}
		return true;
	}
}
