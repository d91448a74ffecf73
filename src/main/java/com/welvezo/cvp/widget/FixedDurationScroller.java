/*
 * Makes each scroll started through either startScroll overload run for the fixed duration field,
 * 300 ms, instead of the duration a caller passes or the Scroller default.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 以固定时长执行滚动的 Scroller
 */

public class FixedDurationScroller extends Scroller{

    private int duration = 300;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
