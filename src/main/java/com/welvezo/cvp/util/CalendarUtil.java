/*
 * Calendar arithmetic for laying out a month grid: a leap-year test, month length and the weekday
 * column of a month's first day.
 */
package com.welvezo.cvp.util;

import java.util.Calendar;

public class CalendarUtil {
    private int daysInMonth = 0;
    private int firstDayOfWeek = 0;

	/**
	 * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
	 */
	public boolean isLeapYear(int year) {
		if ((year % 100 == 0 && year % 400 == 0) || year % 100 != 0
				&& year % 4 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The boolean is the leap flag from isLeapYear, and month is 1-based.
	 */
	public int getDaysInMonth(boolean year, int month) {
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysInMonth = 31;
			break;
		case 2:
			if (year) {
				daysInMonth = 29;
			} else {
				daysInMonth = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysInMonth = 30;
			break;
		}
		return daysInMonth;
	}


	public int getFirstDayOfWeek(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Converts Calendar's Sunday=1..Saturday=7 to a Monday-first index 0..6: Monday (2)
		// becomes 0 and Sunday becomes 6.
		if (firstDayOfWeek == 1) {
			firstDayOfWeek = 6;
		} else {
			firstDayOfWeek -= 2;
		}
		return firstDayOfWeek;
	}

}
