/*
 * A subclass whose nested listener interfaces receive a PullToRefreshViewUD2. These are distinct
 * types from the parent's same-named interfaces, so its setters overload the parent's setters
 * rather than override them.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 PullToRefreshViewUD 相同，只是监听器回传的是 PullToRefreshViewUD2。
 */
public class PullToRefreshViewUD2 extends PullToRefreshViewUD {

	public PullToRefreshViewUD2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inside this class the name resolves to the nested
	 * PullToRefreshViewUD2.OnHeaderRefreshListener. Passing the parent's interface still selects
	 * the inherited setter, whose callback receives the view typed as PullToRefreshViewUD.
	 */
	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
		setOnHeaderRefreshListener(new HeaderRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				listener.onHeaderRefresh(PullToRefreshViewUD2.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener listener) {
		setOnFooterRefreshListener(new FooterRefreshListener() {
			@Override
			public void onFooterRefresh() {
				listener.onFooterRefresh(PullToRefreshViewUD2.this);
			}
		});
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViewUD2 view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViewUD2 view);
	}
}
