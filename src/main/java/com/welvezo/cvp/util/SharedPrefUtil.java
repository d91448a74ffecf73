/*
 * Stores two JSON strings under fixed keys in the VaccinePreferences store. Each save uses commit,
 * which writes synchronously and returns whether the write succeeded.
 */
package com.welvezo.cvp.util;

import android.content.Context;

/**
 * 预约成功后保存预约前的信息（json），与其他预约记录同存在VaccinePreferences的文件中
 */
public class SharedPrefUtil {

	public static boolean saveLastTreeBean(Context context, String json) {
		return VaccinePreferences.getPreferences(context).edit().putString("LastTreeBean", json).commit();
	}

	public static boolean saveLastAppt(Context context, String json) {
		return VaccinePreferences.getPreferences(context).edit().putString("LastAppt", json).commit();
	}
}
