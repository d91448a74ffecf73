/*
 * Finds a TextView in a given root layout by id, makes it visible and returns it for the caller to
 * fill in. A missing id fails with a NullPointerException, and a view that is not a TextView fails
 * with a ClassCastException.
 */
package com.welvezo.cvp.util;

import android.view.View;
import android.widget.TextView;

import com.welvezo.cvp.R;

/**
 * 在给定的根布局里查找并显示标题栏上的控件
 */
public class ViewHelper {
	/** 标题栏按钮文字大小（sp） */
	public static float textSize = 16;

	/**
	 * 显示根布局中id为titleId的标题文字控件
	 */
	public static TextView setTitle(View rootView, int titleId) {
		TextView title = (TextView) rootView.findViewById(titleId);
		title.setVisibility(View.VISIBLE);
		return title;
	}

	/**
	 * 标题栏左边按钮
	 */
	public static TextView getLeftButton(View rootView) {
		// Unlike the other two methods, this one uses a fixed id, R.id.title_btn_left.
		TextView left = (TextView) rootView.findViewById(R.id.title_btn_left);
		left.setVisibility(View.VISIBLE);
		return left;
	}

	/**
	 * 显示根布局中id为buttonId的右边按钮
	 */
	public static TextView setRightButton(View rootView, int buttonId) {
		TextView right = (TextView) rootView.findViewById(buttonId);
		right.setVisibility(View.VISIBLE);
		return right;
	}
}
