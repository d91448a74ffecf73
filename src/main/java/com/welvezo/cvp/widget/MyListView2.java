/*
 * A ListView that tells its listener whenever its size changes after the first layout. The
 * listener can be replaced or cleared through setOnSizeChangedListener.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 普通滚动的ListView，尺寸变化（如弹出软键盘）时通知监听器，第一次布局不通知。
 */
public class MyListView2 extends ListView {

	private SizeChangedListener sizeChangedListener;

	public MyListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(SizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipping oldh 0 leaves out the first layout, when the list goes from no height to its
		// initial height.
		if (sizeChangedListener != null && oldh != 0) {
			sizeChangedListener.onSizeChanged();
		}
	}

	public interface SizeChangedListener {
		void onSizeChanged();
	}
}
