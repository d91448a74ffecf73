/*
 * A ViewPager whose touch handlers catch IllegalArgumentException from the base class and report
 * the event as not handled.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片预览用的ViewPager。页面里的图片可双指缩放，多指抬起时ViewPager可能抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉该事件。
 */
public class PicViewPager extends ViewPager {

	public PicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not intercept this event, so it stays with the
			// page's child.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
