/*
 * A ListView that calls its listener's restoreScrollPosition whenever its size changes after the
 * first layout.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 评论列表：尺寸变化（如弹出软键盘）时让监听器恢复滚动位置，第一次布局不通知。
 */
public class CommentListView extends ListView {

	private OnSizeChangedListener sizeChangedListener;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 only on the first layout. So a keyboard that shrinks the list from 1600 to 900
		// px triggers the callback, the initial sizing does not, and a null listener turns this
		// off.
		if (sizeChangedListener != null && oldh != 0) {
			sizeChangedListener.restoreScrollPosition();
		}
	}

	public interface OnSizeChangedListener {
		void restoreScrollPosition();
	}
}
