/*
 * ListView whose rows can be swiped sideways. The down event records the touched row. A move that
 * is mainly horizontal and longer than the touch slop takes over the gesture from the list and
 * cancels the list's own handling. The row then follows the finger through translationX. On
 * release the row snaps back, and when the swipe passed one third of the width, the listener
 * receives the row position without headers.
 */
package com.welvezo.cvp.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可横向滑动删除行的ListView：把一行向左或向右拖过列表宽度的三分之一后松手，
 * 回调 RemoveListener.remove(行号)，由调用方删除数据并刷新；拖得不够则弹回。
 */
public class DragSortListView extends ListView {

	private final int touchSlop;
	private RemoveListener removeListener;
	private View dragView;
	private int dragPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private boolean dragging;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			dragPosition = pointToPosition((int) downX, (int) downY);
			// Header rows and touches outside any row leave dragView null, so they can never start
			// a swipe. The child index is the adapter position minus the first visible position.
			dragView = dragPosition == INVALID_POSITION || dragPosition < getHeaderViewsCount() ? null : getChildAt(dragPosition - getFirstVisiblePosition());
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// A swipe starts only once, only with a listener and a target row, and only when the
		// horizontal distance exceeds both the touch slop and the vertical distance.
		if (!dragging && removeListener != null && dragView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			if (ev.getAction() != MotionEvent.ACTION_MOVE || !startDrag(ev)) {
				return super.onTouchEvent(ev);
			}
			// 开始横向拖动：取消列表自己的点击、长按和滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationX(ev.getX() - downX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// In a list 900px wide the finger must end more than 300px from where it went down. A
			// cancel never removes.
			boolean remove = ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > getWidth() / 3f;
			dragView.setTranslationX(0);
			dragging = false;
			if (remove) {
				// The position excludes header rows, so it indexes the caller's data directly.
				removeListener.remove(dragPosition - getHeaderViewsCount());
			}
			break;
		}
		return true;
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
