/*
 * TextView that, after its normal drawing, paints a horizontal bar over itself: the left share set
 * by setPerct in the fill paint and the rest in the back paint.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvezo.cvp.util.LogCatUtil;

/**
 * 横条 没有字
 *
 */
public class GraView extends TextView {

	/**
	 * The paints, colors and size fields are static, so every GraView instance shares them, and
	 * each onDraw overwrites the size with its own.
	 */
	private static Paint fillPaint = new Paint();
	private static Paint backPaint = new Paint();
	private static int fillColor;
	private static int backColor;
	private static float totalWidth;
	private static float totalHeight;

	private static String TAG = "Test::GraView";

	private String label;
	private float percentage;


	public GraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {


		super.onDraw(canvas);

		float per = 0.0f;
		totalWidth = getWidth();
		totalHeight = getHeight();

		// Always passes 0 and true, so the two-color split branch of drawProgress runs.
		drawProgress(per, true, canvas);
	}
	
	
	
	/**
	 * 画横条
	 * @param per 长度百分比   0 < per < 1
	 * @param canvas
	 */
	private void drawProgress(float per, Boolean vertical, Canvas canvas){
		float one;
		LogCatUtil.logError(TAG, label + " start ");
	if(!(percentage + "").equals("")){
		// one is the split point in pixels: a width of 200 with percentage 0.3 gives 60, so 0 to
		// 60 is filled and 60 to 200 gets the back paint.
		one = totalWidth * percentage;
		LogCatUtil.logError(TAG, "percentage = " + percentage);
	}else{
		one = totalWidth * per;
		LogCatUtil.logError(TAG, "per = " + per);
	}			
		if(vertical){
			fillPaint.setColor(fillColor);
			backPaint.setColor(backColor);
			canvas.drawRect(0, 0, one,totalHeight,fillPaint);
			canvas.drawRect(one, 0, totalWidth, totalHeight, backPaint);
			
			LogCatUtil.logError(TAG, "one width " + one );
			LogCatUtil.logError(TAG, "one height = " + totalHeight );
			LogCatUtil.logError(TAG, "two width" + (totalWidth-one) );
			LogCatUtil.logError(TAG, "two height" + totalHeight );
			LogCatUtil.logError(TAG, label + " end " );
			
		}else{
			fillPaint.setColor(backColor);
			backPaint.setColor(fillColor);
			canvas.drawRect(0, 0, one, totalHeight, fillPaint);
			canvas.drawRect(0, one ,  totalHeight, totalHeight, fillPaint);
			
			LogCatUtil.logError(TAG, "one width " + one );
			LogCatUtil.logError(TAG, "one height = " + totalHeight );
			LogCatUtil.logError(TAG, "two width" + (totalWidth-one) );
			LogCatUtil.logError(TAG, "two height" + totalHeight );
			LogCatUtil.logError(TAG, label + " end " );
		}
						
	}
	

	public void setPerct(float perc){
		
		// Takes a fraction of the width from 0 to 1; the view is not invalidated here, so the
		// change shows on the next draw.
		this.percentage = perc;
	}
	

	
}
