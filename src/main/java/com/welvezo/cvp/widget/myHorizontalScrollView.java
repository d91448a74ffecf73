/*
 * Horizontal scroll view that reports when scrolling has settled. After startScrollStopCheck, a
 * runnable samples scrollX every CHECK_DELAY ms. When two samples match it calls the listener once
 * with that position and stops; otherwise it stores the new value and polls again. Fling movement
 * is therefore covered as long as it keeps changing the position.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Ruler 用的横向滚动条。startScrollStopCheck 之后每 50 毫秒比较一次滚动位置，
 * 两次相同即认为滚动（含惯性滑动）已停，回调 OnScrollStopListener。
 */
public class myHorizontalScrollView extends HorizontalScrollView {

    private static final int CHECK_DELAY = 50;

    private OnScrollStopListener onScrollStopListener;
    private int lastScrollX;
    /** 刻度数，由 Ruler 设置 */
    private int max;
    /** 可见宽度，由 Ruler 在测量后设置 */
    private int scrollviewWidth;

    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            // An unchanged position between two samples 50ms apart counts as stopped. The chain
            // ends here without reposting.
            if (x == lastScrollX) {
                if (onScrollStopListener != null) {
                    onScrollStopListener.onScrollStop(x);
                }
            } else {
                lastScrollX = x;
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public myHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollstopListner(OnScrollStopListener listener) {
        this.onScrollStopListener = listener;
    }

    public void startScrollStopCheck() {
        // The current position is the baseline, so a view that is already still reports a stop
        // after the first 50ms.
        lastScrollX = getScrollX();
        // Removing the pending check first keeps a single polling chain when this is called
        // repeatedly.
        removeCallbacks(scrollStopCheck);
        postDelayed(scrollStopCheck, CHECK_DELAY);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setScrollviewWidth(int scrollviewWidth) {
        this.scrollviewWidth = scrollviewWidth;
    }
}
