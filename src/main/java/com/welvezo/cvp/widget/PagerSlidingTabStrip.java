/*
 * Builds one equal-width tab per ViewPager page in setViewPager and keeps the tabs in step with
 * the pager through a PageListener registered there. Scroll callbacks store the current page and
 * fraction and trigger a redraw, and onDraw slides the indicator between the two neighbouring
 * tabs; a page selection recolors the titles. Every pager callback is then passed on to the
 * optional delegate. setViewPager needs an adapter on the pager and must run before any tab is
 * recolored.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取 adapter 的 getPageTitle），标签平分宽度，
 * 当前页标签下画一条指示线并随滑动移动，点击标签切换到该页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int INDICATOR_COLOR = Color.parseColor("#3399ff");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private float currentPositionOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport stretches the tab row to the strip's width, so the zero-width,
		// weight-1 tabs split that width evenly.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and without onDraw the indicator
		// would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		indicatorPaint.setColor(INDICATOR_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		// Tabs are built from the adapter's count at this moment, so pages added later get no tab
		// until setViewPager runs again.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Starting at the pager's current page puts the indicator under the right tab before any
		// scroll callback arrives.
		currentPosition = pager.getCurrentItem();
		updateTabColors();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Uses the pager's current item rather than currentPosition, because during a drag
	 * currentPosition holds the left page of the pair being scrolled.
	 */
	private void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? INDICATOR_COLOR : Color.DKGRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// With tabs at 0-100 and 100-200 and an offset of 0.25, the bar spans 25 to 125. At offset
		// 0, or on the last tab, it sits exactly under the current tab.
		if (next != null && currentPositionOffset > 0f) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the two on screen, and positionOffset is the fraction
			// scrolled toward the next page, from 0 up to but not including 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTabColors();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
