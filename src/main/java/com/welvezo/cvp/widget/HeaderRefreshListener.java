/*
 * Invoked by PullToRefreshViewUD when a released pull-down passes the refresh threshold.
 */
package com.welvezo.cvp.widget;

/**
 * 下拉刷新回调，不带刷新控件参数。PullToRefreshViewUD.setOnHeaderRefreshListener 接收它。
 */
public interface HeaderRefreshListener {
	void onHeaderRefresh();
}
