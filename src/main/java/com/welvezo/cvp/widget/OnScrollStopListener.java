package com.welvezo.cvp.widget;

/**
 * myHorizontalScrollView 停止滚动时回调，x 为停止时的横向滚动位置。
 */
public interface OnScrollStopListener {
    void onScrollStop(int x);
}
