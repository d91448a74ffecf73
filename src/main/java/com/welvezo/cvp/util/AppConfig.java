/*
 * Reads and writes the saved app version number through PrefsUtil under one fixed key, with 0
 * returned when nothing is stored.
 */
package com.welvezo.cvp.util;

import android.content.Context;

/**
 * 本地保存的APP版本号（整数），未保存时为0
 */
public class AppConfig {
	private static final String KEY_VERSION = "appVersion";

	public static int getVersion(Context context) {
		return PrefsUtil.getInt(context, KEY_VERSION, 0);
	}

	public static boolean setVersion(Context context, int version) {
		return PrefsUtil.putInt(context, KEY_VERSION, version);
	}
}
