/*
 * Converts a Gregorian date to a lunar month and day. It counts days since lunar new year 1900,
 * then walks lunar years and months using a per-year bit table. The constructor does all the work
 * and leaves the result in the public month and day fields; whether the month is a leap month is
 * tracked only inside the constructor.
 */
package com.ctrip.pms.common.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 公历转农历 (1900-2100)
 */
public class LunarCalendar {

	/**
	 * Range 1 to 12; a date inside a leap month gets the number of the month it repeats.
	 */
	public int month;
	public int day;

	// 每年的农历信息: 低4位为闰月月份(0为无闰月), 5-16位为1-12月大小(1为30天), 第17位为闰月大小
	private static final long[] lunarInfo = new long[] {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 }; // 2100

	// 农历y年的总天数
	private static int yearDays(int y) {
		// Starts from twelve 29-day months and adds one day for each set bit from 0x8000 down to
		// 0x10, then adds the leap month's days.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((lunarInfo[y - 1900] & i) != 0)
				sum += 1;
		}
		return sum + leapDays(y);
	}

	// 农历y年闰月的天数
	private static int leapDays(int y) {
		if (leapMonth(y) != 0) {
			return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
		}
		return 0;
	}

	// 农历y年闰哪个月 1-12, 没闰返回0
	private static int leapMonth(int y) {
		return (int) (lunarInfo[y - 1900] & 0xf);
	}

	// 农历y年m月的总天数
	private static int monthDays(int y, int m) {
		// Month m tests bit 0x10000 >> m, so month 1 reads 0x8000 and month 12 reads 0x10, the
		// same bits summed in yearDays.
		return (lunarInfo[y - 1900] & (0x10000 >> m)) == 0 ? 29 : 30;
	}

	public LunarCalendar(Calendar cal) {
		// 按日期字段计算与1900年1月31日(农历正月初一)相差的天数, 不受时区/夏令时影响
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so both values are UTC midnights and their difference
		// divides into whole days with no remainder.
		utc.clear();
		utc.set(1900, Calendar.JANUARY, 31);
		long base = utc.getTimeInMillis();
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		int offset = (int) ((utc.getTimeInMillis() - base) / 86400000L);

		int iYear, daysOfYear = 0;
		// Whole lunar years are removed until the offset is no longer positive. Exactly zero means
		// day one of iYear; below zero is undone next by adding back the last year.
		for (iYear = 1900; iYear < 2101 && offset > 0; iYear++) {
			daysOfYear = yearDays(iYear);
			offset -= daysOfYear;
		}
		// A date before 1900-01-31 leaves a negative offset with no year removed, so iYear becomes
		// 1899 and the table lookups below go out of range.
		if (offset < 0) {
			offset += daysOfYear;
			iYear--;
		}
		int leapMonth = leapMonth(iYear);
		boolean leap = false;

		int iMonth, daysOfMonth = 0;
		for (iMonth = 1; iMonth < 13 && offset > 0; iMonth++) {
			// 闰月
			if (leapMonth > 0 && iMonth == (leapMonth + 1) && !leap) {
				--iMonth;
				leap = true;
				daysOfMonth = leapDays(iYear);
			} else {
				daysOfMonth = monthDays(iYear, iMonth);
			}
			offset -= daysOfMonth;
			// 解除闰月
			if (leap && iMonth == (leapMonth + 1))
				leap = false;
		}
		// Zero right after ordinary month L means day 1 of leap month L, so iMonth steps back.
		// Zero right after the leap month means day 1 of month L+1, so only the flag clears.
		if (offset == 0 && leapMonth > 0 && iMonth == leapMonth + 1) {
			if (leap) {
				leap = false;
			} else {
				leap = true;
				--iMonth;
			}
		}
		if (offset < 0) {
			offset += daysOfMonth;
			--iMonth;
		}
		// offset counts the days already passed in the month, hence the +1; for example,
		// 1900-01-31 keeps offset 0 throughout and gives month 1, day 1.
		month = iMonth;
		day = offset + 1;
	}
}
