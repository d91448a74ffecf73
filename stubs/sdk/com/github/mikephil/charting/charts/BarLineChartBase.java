// Stand-in for MPAndroidChart's BarLineChartBase (2.x API, with the Chart members the app calls):
// holds the data, axes, listeners and settings of a chart, and shows the no-data text. Drawing of
// the data is up to the subclass; this stand-in neither animates, drags nor zooms.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The description, grid background, axis lines, axis labels and legend set here are stored but
 * never drawn, whereas the library draws them.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

	protected T mData;
	protected String mNoDataText = "No chart data available.";
	protected String mNoDataTextDescription;
	protected String mDescription = "Description";
	protected OnChartGestureListener mGestureListener;
	protected OnChartValueSelectedListener mSelectionListener;
	protected boolean mDrawGridBackground = true;
	protected boolean mTouchEnabled = true;
	protected boolean mDragEnabled = true;
	protected boolean mScaleEnabled = true;
	protected boolean mPinchZoomEnabled;
	protected int mMaxVisibleCount = 100;
	protected MarkerView mMarkerView;
	protected Highlight[] mIndicesToHighlight;
	protected final XAxis mXAxis = new XAxis();
	protected final YAxis mAxisLeft = new YAxis();
	protected final YAxis mAxisRight = new YAxis();
	protected final Legend mLegend = new Legend();
	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		mIndicesToHighlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		mIndicesToHighlight = null;
		invalidate();
	}

	/**
	 * This only redraws; the library recomputes the value ranges and the layout offsets here.
	 */
	public void notifyDataSetChanged() {
		invalidate();
	}

	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	/** 不做动画，直接显示 */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setOnChartGestureListener(OnChartGestureListener l) {
		mGestureListener = l;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoomEnabled = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData == null || mData.getDataSetCount() == 0) {
			// 无数据：居中显示提示文字及说明
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12 * getResources().getDisplayMetrics().density);
			float y = getHeight() / 2f;
			canvas.drawText(mNoDataText, getWidth() / 2f, y, paint);
			if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
				canvas.drawText(mNoDataTextDescription, getWidth() / 2f, y + paint.getTextSize() * 1.5f, paint);
			}
		}
	}
}
