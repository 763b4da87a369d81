/*
 * Calendar lookups that take 1-based months and turn them into Calendar's 0-based months with
 * month - 1.
 */
package com.zenvotec.passenger.common.province.wheel;

import java.util.Calendar;

public class CalendarUtil {

	/**
	 * 某年某月（1-12）的天数
	 */
	public static int getMonthMaxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the given date counts; month 2 of a leap
		// year gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星期几，1为星期日，7为星期六
	 */
	public static int getDayOfWeek(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
