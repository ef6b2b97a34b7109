/*
 * Request for daily statistics of a hotel between two string dates.
 */
package com.ctrip.pms.common.api.request;

public class GetDailyStatRequest extends BaseRequest {
    public String StartDate;
    public String EndDate;
}
