/*
 * Checks date helpers with fixed dates: the weekday string taken from the app's week array, the
 * whole-day distance between two dates, and the today, yesterday, tomorrow and range checks. Each
 * one-day-away case is paired with a date 1461 days further back (four years including one leap
 * day). That date lands on about the same month and day, so only the year tells them apart.
 */
package com.ctrip.pms.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    @Test
    public void weekStringComesFromTheWeekArrayWithSundayFirst() {
        // 2026-12-13 is a Sunday and the 14th a Monday, so the two assertions fix the week array
        // to start with Sunday.
        Date sunday = DateUtils.parse("2026-12-13", "yyyy-MM-dd");
        Date monday = DateUtils.parse("2026-12-14", "yyyy-MM-dd");
        assertEquals("周日", DateUtils.getWeekStringFromDate(RuntimeEnvironment.getApplication(), sunday));
        assertEquals("周一", DateUtils.getWeekStringFromDate(RuntimeEnvironment.getApplication(), monday));
    }

    @Test
    public void dayIntervalCountsWholeDaysAcrossAMonthEnd() {
        Date from = DateUtils.parse("2026-11-29 23:00", "yyyy-MM-dd HH:mm");
        Date to = DateUtils.parse("2026-12-02 01:00", "yyyy-MM-dd HH:mm");
        // From 23:00 on the 29th to 01:00 on 2 December is 50 hours, yet 3 is expected. So
        // calendar days are counted (29 to 30, to 1, to 2) across November's 30 days, not 24-hour
        // spans.
        assertEquals(3, DateUtils.dayInterval(from, to));
    }

    @Test
    public void todayYesterdayTomorrowAndRangesTellTheYearsApart() {
        Date now = new Date();
        int fourYears = 1461;
        assertFalse(DateUtils.isToday(DateUtils.addDays(now, -fourYears)));
        assertTrue(DateUtils.isYesterday(DateUtils.addDays(now, -1)));
        assertFalse(DateUtils.isYesterday(DateUtils.addDays(now, -fourYears - 1)));
        assertTrue(DateUtils.isTomorrow(DateUtils.addDays(now, 1)));
        assertFalse(DateUtils.isTomorrow(DateUtils.addDays(now, -fourYears + 1)));
        // The range spans a year end, and both 2026-12-31 and 2027-01-01 must count as inside it.
        Date from = DateUtils.parse("2026-12-30", "yyyy-MM-dd");
        Date to = DateUtils.parse("2027-01-02", "yyyy-MM-dd");
        assertTrue(DateUtils.inCompare(DateUtils.parse("2026-12-31", "yyyy-MM-dd"), from, to));
        assertTrue(DateUtils.inCompare(DateUtils.parse("2027-01-01", "yyyy-MM-dd"), from, to));
    }
}
