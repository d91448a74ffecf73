/*
 * Looks up stored AppValue rows by parameter name; getLinkUrlConfig is getAppValue with the name
 * fixed to "LINKURL".
 */
package com.welvezo.cvp.manager;

import android.content.Context;

import com.welvezo.cvp.db.DatabaseFactory;
import com.welvezo.cvp.entity.AppValue;

import java.util.List;

/**
 * 按参数名读取本地保存的AppValue（由AppValueUtil.saveAppValues写入）
 */
public class AppValueManager {

	/**
	 * 返回paramName等于name的第一条配置，没有时返回null
	 */
	public static AppValue getAppValue(Context context, String name) {
		// Loads every stored AppValue and scans them in order, so the cost grows with the table
		// and the first match in findAll order wins when names repeat.
		List<AppValue> values = DatabaseFactory.createUserDb(context).findAll(AppValue.class);
		if (values != null) {
			for (AppValue value : values) {
				// Calling equals on name tolerates a null paramName, but a null name throws
				// NullPointerException.
				if (name.equals(value.getParamName())) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * 朋友圈头部背景页面的链接配置（paramName为LINKURL，paramValue为链接）
	 */
	public static AppValue getLinkUrlConfig(Context context) {
		return getAppValue(context, "LINKURL");
	}
}
