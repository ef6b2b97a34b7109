/*
 * Sets the weekday and weekend prices of a rate plan over a date range, which setDateRange builds.
 */
package com.ctrip.pms.common.api.request;

public class SetRatePlanRequest extends BaseRequest {
    public String RatePlanId;

    public String WeekDayPrice;

    public String WeekEndPrice;

    public DateRange DateRange;


    /**
     * Replaces any existing range with a new one and stores the string dates as given, without
     * parsing them.
     */
    public void setDateRange(String fromDate, String toDate) {

        DateRange = new DateRange();
        DateRange.FromDate = fromDate;
        DateRange.ToDate = toDate;
    }

    /**
     * Non-static inner class, so each range needs an enclosing request instance, which
     * setDateRange supplies.
     */
    public class DateRange {

        public String FromDate;

        public String ToDate;
    }

}
