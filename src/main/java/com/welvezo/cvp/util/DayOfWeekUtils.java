/*
 * Maps a Date to its Chinese weekday character, using the default Calendar time zone.
 */
package com.welvezo.cvp.util;

import java.util.Calendar;
import java.util.Date;

public class DayOfWeekUtils {
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 日期的星期，周一到周日对应"一"到"日"
	 */
	public static String getWeekDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday (2) gives index 1, which
		// is "一".
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
