/*
 * Invoked by PullToRefreshViewUD when a released pull-up passes the load threshold.
 */
package com.welvezo.cvp.widget;

/**
 * 上拉加载回调，不带刷新控件参数。PullToRefreshViewUD.setOnFooterRefreshListener 接收它。
 */
public interface FooterRefreshListener {
	void onFooterRefresh();
}
