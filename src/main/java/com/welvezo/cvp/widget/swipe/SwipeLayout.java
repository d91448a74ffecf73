/*
 * Row with a back view (first child) and a front view (second child) laid side by side. A
 * ViewDragHelper moves either child horizontally within a range equal to the back view's width,
 * and the other child follows by the same amount. After each movement the state is derived from
 * the front view's left edge and reported to the listener. On release, or through setSwipeState,
 * the front view settles at 0 (closed) or at -range (open), animated through computeScroll.
 */
package com.welvezo.cvp.widget.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左滑露出操作按钮的列表项。布局里第一个子 View 是后面的按钮区，第二个是前面的内容；
 * 前面的内容可向左拖出按钮区的宽度，松手后按位置和速度打开或关闭。
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * CLOSED when the front view's left edge is 0, OPEN when it is -range, SWIPING anywhere in
	 * between.
	 */
	private static final int CLOSED = 0;
	private static final int OPEN = 1;
	private static final int SWIPING = 2;

	private final ViewDragHelper dragHelper;
	private View backView;
	private View frontView;
	/** 可拖动的距离，等于按钮区宽度 */
	private int range;
	private int state = CLOSED;
	/** 状态变化时是否回调监听器；手指拖动时总回调 */
	private boolean notify = true;
	private OnSwipeListener swipeListener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Relies on exactly this child order in the layout. Both children must exist before
		// onLayout or the touch callbacks run.
		backView = getChildAt(0);
		frontView = getChildAt(1);
	}

	public View getFrontView() {
		return frontView;
	}

	public void setSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	/**
	 * 关闭本项。
	 *
	 * @param smooth 是否滑动关闭（否则立即归位）
	 * @param notify 是否回调 onClose
	 */
	public void setSwipeState(boolean smooth, boolean notify) {
		this.notify = notify;
		if (smooth) {
			if (dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			// Stops any settling animation first, so it cannot move the views again after they are
			// placed in the closed position.
			dragHelper.abort();
			layoutContent(false);
			updateState();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The range is taken from the back view's measured width on every layout, so a change in
		// button width takes effect at the next layout.
		range = backView.getMeasuredWidth();
		// A relayout keeps an open row open instead of snapping it back to closed.
		layoutContent(state == OPEN);
	}

	private void layoutContent(boolean open) {
		int frontLeft = open ? -range : 0;
		frontView.layout(frontLeft, 0, frontLeft + getWidth(), getHeight());
		// The back view sits immediately to the right of the front view. With width 400 and range
		// 120, when open the front spans -120..280 and the back spans 280..400.
		backView.layout(frontLeft + getWidth(), 0, frontLeft + getWidth() + range, getHeight());
	}

	private void updateState() {
		int last = state;
		int left = frontView.getLeft();
		// For example, with range 120, a left edge of -50 gives SWIPING, -120 gives OPEN and 0
		// gives CLOSED.
		state = left == 0 ? CLOSED : left == -range ? OPEN : SWIPING;
		// Only transitions are reported, and only when notifications are enabled and a listener is
		// set.
		if (!notify || swipeListener == null || last == state) {
			return;
		}
		if (state == OPEN) {
			swipeListener.onOpen(this);
		} else if (state == CLOSED) {
			swipeListener.onClose(this);
		} else if (last == CLOSED) {
			swipeListener.onStartOpen(this);
		} else {
			swipeListener.onStartClose(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// While dragging, the parent is told not to intercept, so an enclosing list does not take
		// the gesture as a vertical scroll.
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
			// 横向拖动时不让外层列表抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Advances the settle animation one frame and schedules the next frame until the helper
		// reports that it is done.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child can be grabbed; the other is moved in onViewPositionChanged.
			return child == frontView || child == backView;
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			notify = true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return range;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (child == frontView) {
				return Math.max(-range, Math.min(0, left));
			}
			// The back view is limited to the span between width-range and width, which matches
			// the front view's span of -range to 0.
			return Math.max(getWidth() - range, Math.min(getWidth(), left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// 两块一起移动
			if (changedView == frontView) {
				// Shifts the partner by the same dx so the two views stay joined edge to edge.
				backView.offsetLeftAndRight(dx);
			} else {
				frontView.offsetLeftAndRight(dx);
			}
			updateState();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A leftward fling opens and a rightward fling closes. With no velocity the halfway
			// point decides: with range 120, a left edge of -70 is past -60, so the row opens.
			boolean open = xvel < 0 || (xvel == 0 && frontView.getLeft() < -range / 2);
			if (dragHelper.smoothSlideViewTo(frontView, open ? -range : 0, 0)) {
				ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
			}
		}
	}

	public interface OnSwipeListener {
		void onClose(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onStartOpen(SwipeLayout layout);
	}
}
