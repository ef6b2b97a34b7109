/*
 * Maps each report date range to the Chinese label that the range picker shows as its row text.
 */
package com.ctrip.pms.aphone.ui.statistics.model;

public class DateRangeUtil {

    public enum DateRangeEnum {
        Today, Yesterday, Recent7, Recent30, ThisMonth, LastMonth, LastSeason
    }

    public static String getDateRangeText(DateRangeEnum range) {
        switch (range) {
        case Today:
            return "今天";
        case Yesterday:
            return "昨天";
        case Recent7:
            return "最近7天";
        case Recent30:
            return "最近30天";
        case ThisMonth:
            return "本月";
        case LastMonth:
            return "上月";
        case LastSeason:
            return "上季度";
        }
        // Reached only by a constant with no case above; a null range throws NullPointerException
        // at the switch instead.
        return "";
    }
}
