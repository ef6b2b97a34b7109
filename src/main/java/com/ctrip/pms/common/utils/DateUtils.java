/*
 * Static date helpers built on java.util.Calendar in the default time zone and locale. The get
 * methods read one Calendar field, and the modify methods all go through modifyDate to set one
 * field. The comparison methods work at day precision by comparing the year and then the day of
 * the year. dayInterval and isTargetInDateRange instead drop the time of day by formatting to
 * "yyyy-MM-dd" and parsing back. The relative-day checks (isToday, isYesterday, isTomorrow) build
 * on eqCompare, addDays and dayInterval.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;

import com.ctrip.pms.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 *
 */
public class DateUtils {

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    public static Date modifyYear(Date date, int year) {
        return modifyDate(date, Calendar.YEAR, year);
    }

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, so January is 0 and December is 11.
        return calendar.get(Calendar.MONTH);
    }

    public static Date modifyMonth(Date date, int month) {
        return modifyDate(date, Calendar.MONTH, month);
    }

    public static int getDayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static Date modifyDayOfYear(Date date, int day) {
        return modifyDate(date, Calendar.DAY_OF_YEAR, day);
    }

    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static Date modifyDayOfMonth(Date date, int day) {
        return modifyDate(date, Calendar.DAY_OF_MONTH, day);
    }

    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Returns 1 for Sunday through 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static Date modifyDayOfWeek(Date date, int day) {
        return modifyDate(date, Calendar.DAY_OF_WEEK, day);
    }

    public static int getHourOf12(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.HOUR is the 12-hour field, ranging 0 to 11, so noon and midnight both read 0.
        return calendar.get(Calendar.HOUR);
    }

    public static Date modifyHourOf12(Date date, int hour) {
        return modifyDate(date, Calendar.HOUR, hour);
    }

    public static int getHourOf24(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static Date modifyHourOf24(Date date, int hour) {
        return modifyDate(date, Calendar.HOUR_OF_DAY, hour);
    }

    public static int getMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static Date modifyMinute(Date date, int minute) {
        return modifyDate(date, Calendar.MINUTE, minute);
    }

    public static int getSecond(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

    public static Date modifySecond(Date date, int second) {
        return modifyDate(date, Calendar.SECOND, second);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add carries into larger fields, so adding 1 day to Dec 31 gives Jan 1 of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    private static Date modifyDate(Date date, int key, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so out-of-range values roll over. For example, setting
        // MONTH to 1 on Jan 31 gives Feb 31, which becomes Mar 3 in a non-leap year. The
        // time-of-day fields are kept from the input date.
        calendar.set(key, value);
        return calendar.getTime();
    }

    /**
     * 日期时间比较（精确到年月日）：等于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean eqCompare(Date fromDate, Date toDate) {
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);

        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);

        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        // Matching year and day of year means the same calendar day, whatever the time of day.
        return ((fyear == tyear) && (fmonth == tmonth));
    }

    /**
     * 日期时间比较（精确到年月日）：不等于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean neqCompare(Date fromDate, Date toDate) {
        return !eqCompare(fromDate, toDate);
    }

    /**
     * 日期时间比较（精确到年月日）：小于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean ltCompare(Date fromDate, Date toDate) {
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);
        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);
        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        // Comparison is by year first and then day of year. So Dec 31 2023 is less than Jan 1 2024
        // even though its day of year (365) is larger.
        return ((fyear < tyear) || ((fyear == tyear) && (fmonth < tmonth)));
    }

    /**
     * 日期时间比较（精确到年月日）：小于，等于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean leCompare(Date fromDate, Date toDate) {
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);
        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);
        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        return ((fyear < tyear) || ((fyear == tyear) && (fmonth <= tmonth)));
    }

    /**
     * 日期时间比较（精确到年月日）：大于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean gtCompare(Date fromDate, Date toDate) {
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);
        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);
        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        return ((fyear > tyear) || ((fyear == tyear) && (fmonth > tmonth)));
    }

    /**
     * 日期时间比较（精确到年月日）：大于，等于
     *
     * @param fromDate
     *            日期时间
     * @param toDate
     *            日期时间
     * @return boolean
     */
    public static boolean geCompare(Date fromDate, Date toDate) {
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);
        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);
        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        return ((fyear > tyear) || ((fyear == tyear) && (fmonth >= tmonth)));
    }

    /**
     * 日期时间比较（精确到年月日）：在区间内
     *
     * @param target
     *            目标日期时间
     * @param fromDate
     *            起始日期时间
     * @param toDate
     *            结束日期时间
     * @return
     */
    public static boolean inCompare(Date target, Date fromDate, Date toDate) {
        // A null in any argument gives false rather than an exception.
        if (target == null || fromDate == null || toDate == null)
            return false;
        Calendar tc = Calendar.getInstance();
        tc.setTime(target);
        int tyear = tc.get(Calendar.YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        tc.setTime(fromDate);
        int fyear = tc.get(Calendar.YEAR);
        int fmonth = tc.get(Calendar.DAY_OF_YEAR);
        tc.setTime(toDate);
        int eyear = tc.get(Calendar.YEAR);
        int emonth = tc.get(Calendar.DAY_OF_YEAR);
        // Both ends are inclusive. With a range from Mar 1 to Mar 3, a target of Mar 3 at 23:59 is
        // in range.
        return (tyear > fyear || (tyear == fyear && tmonth >= fmonth))
                && (tyear < eyear || (tyear == eyear && tmonth <= emonth));
    }

    /**
     * 两个时间段计算相差的天数
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int daysBetween(Date date1, Date date2) {
        // Takes the absolute millisecond gap, so argument order does not matter, and rounds any
        // part of a day up. A gap of 25 hours gives 1.04, which becomes 2; exactly 48 hours gives
        // 2.
        double n = Math.abs(date2.getTime() - date1.getTime()) / 86400000.0;
        int days = (int) n;
        if (n > days) {
            days++;
        }
        return days;
    }

    /**
     * 判断是否是昨天
     *
     * @param fromDate
     * @return
     */
    public static boolean isYesterday(Date fromDate) {
        Date nowDate = new Date();
        int nowDayOfYear = getDayOfYear(nowDate);
        int fromDayOfYear = getDayOfYear(fromDate);
        // Moving fromDate forward one day and comparing it with now at day precision avoids a
        // special case at the year boundary. For example, Dec 31 plus one day matches Jan 1.
        return eqCompare(addDays(fromDate, 1), nowDate);
    }

    /**
     * 判断是否是今天
     *
     * @param fromDate
     * @return
     */
    public static boolean isToday(Date fromDate) {
        Date nowDate = new Date();
        int nowDayOfYear = getDayOfYear(nowDate);
        int fromDayOfYear = getDayOfYear(fromDate);
        // True for any time on the current calendar day, earlier or later than now.
        return eqCompare(fromDate, nowDate);
    }

    /**
     * 判断是否是明天
     *
     * @param fromDate
     * @return
     */
    public static boolean isTomorrow(Date fromDate) {
        Date nowDate = new Date();
        int nowDayOfYear = getDayOfYear(nowDate);
        int fromDayOfYear = getDayOfYear(fromDate);
        return eqCompare(fromDate, addDays(nowDate, 1));
    }

    /**
     * 获得当前日期是本周的第几天，星期天属于第一天
     *
     * @param date
     * @return
     */
    public static int getWeekdayFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getWeekStringFromDate(Context context, Date date) {
        int weekDay = getWeekdayFromDate(date);
        String[] weekStrings = context.getResources().getStringArray(R.array.room_week_array);
        // The weekday runs 1 to 7 from Sunday, so the string array needs at least seven entries
        // with Sunday at index 0.
        return weekStrings[weekDay - 1];
    }

    /**
     * 复制一个对象，并把天数加上指定的天数
     *
     * @param fromDate
     * @param count
     * @return
     */
    public static Calendar addDay(Date fromDate, int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        // Returns the Calendar itself rather than a Date, so callers can keep adjusting it.
        calendar.add(Calendar.DAY_OF_MONTH, count);
        return calendar;
    }

    /**
     * 日期格式化
     *
     * @param date
     * @param formatString
     * @return
     */
    public static String format(Date date, String formatString) {
        String result = null;
        try {
            // Locale.CHINESE fixes the month and weekday names used by text patterns. An invalid
            // pattern throws inside the try, is logged, and gives a null result.
            SimpleDateFormat sdf = new SimpleDateFormat(formatString,
                    Locale.CHINESE);
            result = sdf.format(date);
        } catch (Exception ex) {
            LogUtils.e(ex.toString(), ex);
        }
        return result;
    }

    /**
     * 将字符串按格式解析成日期类型
     *
     * @param dateString
     * @param formatString
     * @return
     */
    public static Date parse(String dateString, String formatString) {
        Date date = null;
        // A null input, an invalid pattern, or unparseable text each leave the result null.
        if (dateString != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        formatString, Locale.CHINESE);
                date = sdf.parse(dateString);
            } catch (Exception ex) {
                LogUtils.e(ex.toString(), ex);
            }
        }
        return date;
    }

    /**
     * 判断day表示的日期是否与now表示的日期是同一天
     *
     * @param day
     * @param now
     * @return
     */
    public static boolean isToday(Calendar day, Calendar now) {
        // Goes through dayInterval, so only the calendar dates matter, not the time of day.
        return dayInterval(day.getTime(), now.getTime()) == 0;
    }

    /**
     * 判断tomorrow表示的日期是否是now表示的日期的第二天
     *
     * @param tomorrow
     * @param now
     * @return
     */
    public static boolean isTomorrow(Calendar tomorrow, Calendar now) {
        Calendar tomorrow2 = Calendar.getInstance();
        // Copies now's instant into a new Calendar so that adding a day does not change the
        // caller's object.
        tomorrow2.setTimeInMillis(now.getTimeInMillis());
        tomorrow2.add(Calendar.DAY_OF_MONTH, 1);

        // Comparing day, month and year together is needed because the day of month alone repeats
        // every month.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == tomorrow2
                .get(Calendar.DAY_OF_MONTH)
                && tomorrow.get(Calendar.MONTH) == tomorrow2
                .get(Calendar.MONTH)
                && tomorrow.get(Calendar.YEAR) == tomorrow2
                .get(Calendar.YEAR))
            return true;
        return false;
    }

    /**
     * 判断theDayAfterTomorrow表示的日期是否是now表示的日期的第三天
     *
     * @param theDayAfterTomorrow
     * @param now
     * @return
     */
    public static boolean isTheDayAfterTomorrow(Calendar theDayAfterTomorrow,
                                                Calendar now) {
        Calendar theDayAfterTomorrow2 = Calendar.getInstance();
        theDayAfterTomorrow2.setTimeInMillis(now.getTimeInMillis());
        // Adds two days to a copy of now, then compares day, month and year as isTomorrow does.
        theDayAfterTomorrow2.add(Calendar.DAY_OF_MONTH, 2);
        if (theDayAfterTomorrow.get(Calendar.DAY_OF_MONTH) == theDayAfterTomorrow2
                .get(Calendar.DAY_OF_MONTH)
                && theDayAfterTomorrow.get(Calendar.MONTH) == theDayAfterTomorrow2
                .get(Calendar.MONTH)
                && theDayAfterTomorrow.get(Calendar.YEAR) == theDayAfterTomorrow2
                .get(Calendar.YEAR))
            return true;
        return false;
    }

    /**
     * 获取天数的时间差，(formatDate是去掉hms的)
     *
     * @param fromDate
     * @param toDate
     * @return
     */
    public static int dayInterval(Date fromDate, Date toDate) {
        int off = 0;
        Date fDate = null;
        Date tDate = null;
        if (fromDate != null && toDate != null) {
            // The format-then-parse round trip gives each date's midnight. For example, Mar 1
            // 23:00 to Mar 2 01:00 gives 1, not 0.
            fDate = parse(format(fromDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            tDate = parse(format(toDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            // The result is signed: it is positive when toDate is later and 0 when either date is
            // null. Integer division truncates toward zero.
            off = (int) ((tDate.getTime() - fDate.getTime()) / (24 * 3600 * 1000));
        }
        return off;
    }

    /**
     * 返回月份得最后一天
     *
     * @param month
     * @return
     */
    public static Date getLastDayOfMonth(int month) {
        Calendar cal = Calendar.getInstance();
        // month is zero-based and applies to the current year. Setting the next month's first day
        // and stepping back one day gives the last day. Month 11 rolls into January of the next
        // year, so the result is Dec 31. The time of day stays at the current time.
        cal.set(Calendar.MONTH, month + 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime();
    }

    public static Date getToday() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 比较日期的大小
     *
     * @param fromDate
     *            开始日期
     * @param toDate
     *            结束日期
     * @return 1为开始日期大于结束日期,0为相等，-1为开始日期小于结束日期
     */
    public static int compareDate(Date fromDate, Date toDate) {
        int i = 0;
        // A null argument is reported as 0, the same result as two equal days.
        if (fromDate == null || toDate == null) {
            return i;
        }
        Calendar fc = Calendar.getInstance();
        fc.setTime(fromDate);
        Calendar tc = Calendar.getInstance();
        tc.setTime(toDate);
        int fyear = fc.get(Calendar.YEAR);
        int tyear = tc.get(Calendar.YEAR);
        int fmonth = fc.get(Calendar.DAY_OF_YEAR);
        int tmonth = tc.get(Calendar.DAY_OF_YEAR);
        if ((fyear == tyear) && (fmonth == tmonth)) {
            return 0;
        }
        // Reached only when the days differ. It returns 1 when fromDate's year is later, or the
        // same year with a later day of year.
        if (fyear >= tyear && (fyear != tyear || fmonth >= tmonth)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 判断一个日期是否在两个日期之间
     *
     * @param targetDate
     *            目标日期
     * @param formDate
     *            左日期
     * @param endDate
     *            右日期
     * @return 是或不是
     */
    public static boolean isTargetInDateRange(Date targetDate, Date formDate,
                                              Date endDate) {
        boolean flag = false;
        if (targetDate != null && formDate != null && endDate != null) {
            // All three dates are cut to midnight, so both ends are inclusive whatever their
            // times. A null date gives false.
            Date fDate = parse(format(formDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            Date eDate = parse(format(endDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            Date tDate = parse(format(targetDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            if (tDate.getTime() >= fDate.getTime()
                    && tDate.getTime() <= eDate.getTime()) {
                flag = true;
            }
        }
        return flag;
    }

}
