/*
 * Static helpers that show a short-duration Toast from a string or from a string resource. All of
 * them route through show.
 */
package com.welvezo.cvp.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时Toast提示。
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, String msg) {
		show(context, msg);
	}

	/**
	 * Resolves the resource id to text with the given context before showing it.
	 */
	public static void showTextRes(Context context, int resId) {
		show(context, context.getString(resId));
	}
}
