/*
 * Holds a context plus a design width and height set through setDesignSize; this class only stores
 * these values.
 */
package com.welvezo.cvp.util.layout;

import android.content.Context;

/**
 * 按设计稿尺寸适配布局的辅助类，保存设计稿宽高（像素，0表示不按设计稿缩放）
 */
public class LayoutHelper {
	private final Context context;
	private int designWidth;
	private int designHeight;

	public LayoutHelper(Context context) {
		this.context = context;
	}

	public void setDesignSize(int width, int height) {
		this.designWidth = width;
		this.designHeight = height;
	}
}
