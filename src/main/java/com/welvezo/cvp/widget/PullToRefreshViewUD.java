/*
 * Turns vertical drags at the content's edges into a pull that moves the header's top margin.
 * onInterceptTouchEvent claims the gesture once startPull sees a drag past the touch slop toward
 * an edge the target cannot scroll past. onTouchEvent then moves the margin, and release either
 * starts a refresh or load and calls the matching listener, or snaps back. The refreshing flag
 * blocks new pulls and holds the header in place until a complete method runs.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 上下拉刷新容器：头部、布局里写的内容（列表或 ScrollView，高度 match_parent）、尾部竖排。
 * 拉动靠头部的 topMargin：0 露出整个头部，-headerHeight 藏起头部，更小时内容上移露出尾部。
 * 松手时拉够了就进入刷新并回调监听器，直到调用 onHeaderRefreshComplete/onFooterRefreshComplete
 * 才收回（两者都把头尾都收回）。
 */
public class PullToRefreshViewUD extends LinearLayout {

	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final LinearLayout.LayoutParams headerParams;
	private final View headerView;
	private final TextView headerText;
	private final TextView timeText;
	private final TextView footerText;
	private final int headerHeight;
	private final int footerHeight;
	private final int touchSlop;
	/** 判断能否拉动的可滚动视图，默认是内容本身 */
	private View target;
	private int lastY;
	private int pulling;
	private boolean refreshing;
	private HeaderRefreshListener headerListener;
	private FooterRefreshListener footerListener;

	public PullToRefreshViewUD(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the header is 120 px and the footer 100 px. So the resting margin is -120,
		// a pull-down refreshes at 0, and a pull-up loads at -220 or lower.
		headerHeight = (int) (60 * density);
		footerHeight = (int) (50 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = newLabel(context, "下拉刷新");
		timeText = newLabel(context, "");
		timeText.setVisibility(GONE);
		header.addView(headerText);
		header.addView(timeText);
		headerView = header;
		headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// 头部开始时藏在顶边之上；构造时添加，所以排在布局子 View 之前
		headerParams.topMargin = -headerHeight;
		addView(headerView, headerParams);
		footerText = newLabel(context, "上拉加载更多");
	}

	private static TextView newLabel(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.GRAY);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 尾部最后添加，总在内容之后
		addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// Index 0 is the header added in the constructor, so index 1 is the first child from the
		// layout file, which is taken as the content.
		View content = getChildAt(1);
		target = findScrollable(content);
		// When the content holds no list or ScrollView, the content view itself answers
		// canScrollVertically.
		if (target == null) {
			target = content;
		}
	}

	private static View findScrollable(View view) {
		// The search is depth-first, so the first AbsListView or ScrollView in child order is used
		// as the target.
		if (view instanceof AbsListView || view instanceof ScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** 内容到顶往下拉为下拉刷新，到底往上拉为上拉加载 */
	private boolean startPull(int dy) {
		if (refreshing || target == null) {
			return false;
		}
		// canScrollVertically(-1) returns false when the target is at its top, and a direction
		// with no listener set is never started.
		if (dy > touchSlop && headerListener != null && !target.canScrollVertically(-1)) {
			pulling = PULL_DOWN;
		} else if (dy < -touchSlop && footerListener != null && !target.canScrollVertically(1)) {
			pulling = PULL_UP;
		}
		return pulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startPull(y - lastY)) {
				// Resetting lastY here starts the pull from zero, so the slop already travelled
				// does not make the header jump.
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Touches that no child consumed come straight here without passing through
			// interception, so the pull must be detected here as well.
			if (pulling == 0 && startPull(y - lastY)) {
				lastY = y;
			} else if (pulling != 0) {
				// 手指移动一半的距离
				moveHeader((y - lastY) / 2);
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		// Always consuming keeps the rest of the gesture, including the up event that calls
		// release, coming to this view.
		return true;
	}

	/**
	 * The caller passes half the finger travel, so 240 px down moves the margin 120 px, from -120
	 * to 0 at density 2. The clamp keeps a reversed pull-down out of the footer range, and pull-up
	 * is clamped the other way.
	 */
	private void moveHeader(int delta) {
		int top = headerParams.topMargin + delta;
		if (pulling == PULL_DOWN) {
			top = Math.max(top, -headerHeight);
			headerText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
		} else {
			top = Math.min(top, -headerHeight);
			footerText.setText(top <= -headerHeight - footerHeight ? "松开加载" : "上拉加载更多");
		}
		setHeaderTop(top);
	}

	private void release() {
		int top = headerParams.topMargin;
		if (pulling == PULL_DOWN && top >= 0) {
			// refreshing is set before the listener runs, so a complete call made inside the
			// listener clears it again and hides the header.
			refreshing = true;
			setHeaderTop(0);
			headerText.setText("正在刷新...");
			headerListener.onHeaderRefresh();
		} else if (pulling == PULL_UP && top <= -headerHeight - footerHeight) {
			refreshing = true;
			setHeaderTop(-headerHeight - footerHeight);
			footerText.setText("正在加载...");
			footerListener.onFooterRefresh();
		} else if (!refreshing) {
			// While a refresh is running, an ended gesture leaves the header where the refresh
			// placed it.
			setHeaderTop(-headerHeight);
		}
		pulling = 0;
	}

	private void setHeaderTop(int top) {
		headerParams.topMargin = top;
		headerView.setLayoutParams(headerParams);
	}

	/** 结束刷新，头部和尾部都收回 */
	public void onHeaderRefreshComplete() {
		// One margin positions both ends, so completing either kind of refresh resets both labels
		// and hides both the header and the footer.
		refreshing = false;
		headerText.setText("下拉刷新");
		footerText.setText("上拉加载更多");
		setHeaderTop(-headerHeight);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		onHeaderRefreshComplete();
	}

	/** 头部第二行显示的更新时间 */
	public void setLastUpdated(CharSequence lastUpdated) {
		timeText.setText(lastUpdated);
		timeText.setVisibility(VISIBLE);
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener headerListener) {
		this.headerListener = headerListener;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}

	/**
	 * Wraps the view-passing listener in a HeaderRefreshListener that hands this view to the
	 * callback.
	 */
	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
		setOnHeaderRefreshListener(new HeaderRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				listener.onHeaderRefresh(PullToRefreshViewUD.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		setOnFooterRefreshListener(new FooterRefreshListener() {
			@Override
			public void onFooterRefresh() {
				listener.onFooterRefresh(PullToRefreshViewUD.this);
			}
		});
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViewUD view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViewUD view);
	}
}
