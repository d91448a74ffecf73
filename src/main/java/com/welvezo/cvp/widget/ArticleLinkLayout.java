/*
 * A LinearLayout whose icon and title come from XML; it adds nothing beyond the inflation
 * constructor.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 帖子里的文章链接条（图标和标题由布局给出），调用方只控制它的显示与隐藏。
 */
public class ArticleLinkLayout extends LinearLayout {

	public ArticleLinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
