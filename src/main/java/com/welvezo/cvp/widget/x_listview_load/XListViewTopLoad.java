/*
 * ListView with a pull-down header for loading older items. The header row wraps a 0-height inner
 * layout. While the list is at the top, a downward drag grows that height by half of the finger
 * movement. Releasing beyond the threshold height shows a spinner, holds the header at the
 * threshold and calls the listener; stopRefresh collapses it again. Because the header is the
 * first row, data positions are offset by one.
 */
package com.welvezo.cvp.widget.x_listview_load;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 聊天记录列表：列表在顶部时继续下拉，头部被拉开，拉过头部高度松手即回调
 * TopLoadListener.onTopRefresh() 加载更早的消息，直到 stopRefresh() 收起头部。
 * 头部是列表的第一个 header view，所以数据行的位置都要加 1。
 */
public class XListViewTopLoad extends ListView {

	/** 头部内容，高度随下拉变化 */
	private final LinearLayout headerView;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	/**
	 * Threshold height of 50dp; at density 3 it is 150px. The spinner is sized at half of it.
	 */
	private final int headerHeight;
	/**
	 * -1 means no reference y yet. The first move event then starts from its own position.
	 */
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;
	/** 本次手势正在拉开头部 */
	private boolean pulling;
	private TopLoadListener topLoadListener;

	public XListViewTopLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(GONE);
		headerView.addView(headerProgress, new LinearLayout.LayoutParams(headerHeight / 2, headerHeight / 2));
		headerText = new TextView(context);
		headerText.setTextColor(Color.GRAY);
		headerView.addView(headerText);
		// 列表按内容测量 header，所以把高度可变的 headerView 再包一层
		LinearLayout wrapper = new LinearLayout(context);
		// The inner header starts at zero height. Only the layout params height changed by
		// setHeaderHeight controls how much of it shows.
		wrapper.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable and is passed no data object.
		addHeaderView(wrapper, null, false);
		resetHeader();
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setXListViewTopLoadListener(TopLoadListener listener) {
		this.topLoadListener = listener;
	}

	/** 加载结束，收起头部 */
	public void stopRefresh() {
		refreshing = false;
		resetHeader();
		setHeaderHeight(0);
	}

	private void resetHeader() {
		headerProgress.setVisibility(GONE);
		headerText.setText("下拉加载更多消息");
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights, which pushing back up can produce, are clamped to 0.
		headerView.getLayoutParams().height = Math.max(0, height);
		headerView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || (dy > 0 && !canScrollVertically(-1)))) {
				if (!pulling) {
					// 开始下拉：取消列表自己的点击和长按
					pulling = true;
					// When pulling starts, a cancel copy stops the list's pending click and long
					// press. This is done once per gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Half of the finger movement creates resistance: a 120px drag adds 60px of
				// header.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				headerText.setText(getHeaderHeight() > headerHeight ? "松开加载更多消息" : "下拉加载更多消息");
				// Keeps the header row pinned at the top while it grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// The refresh fires only when the header was pulled past the threshold and a
				// listener exists. Otherwise the header collapses.
				if (getHeaderHeight() > headerHeight && topLoadListener != null) {
					refreshing = true;
					headerText.setText("正在加载...");
					headerProgress.setVisibility(VISIBLE);
					setHeaderHeight(headerHeight);
					topLoadListener.onTopRefresh();
				} else {
					setHeaderHeight(0);
				}
				// Consumes the release so that a gesture used to pull the header does not also act
				// as a click on the list.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface TopLoadListener {
		void onTopRefresh();
	}
}
