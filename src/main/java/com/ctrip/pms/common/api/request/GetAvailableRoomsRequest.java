/*
 * Query for free rooms between two dates, optionally including one order detail.
 */
package com.ctrip.pms.common.api.request;

public class GetAvailableRoomsRequest extends BaseRequest {
    public String StartDate;
    public String EndDate;
    public String IncludedOrderDetailId;
}
