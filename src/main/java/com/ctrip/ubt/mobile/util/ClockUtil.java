/*
 * Formats the current local time to the millisecond, building a new formatter on each call so
 * threads share none.
 */
package com.ctrip.ubt.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockUtil {
    private ClockUtil() {
    }

    public static String getCurrentClock() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
