/*
 * Query for rate plans of a room type and channel between two string dates.
 */
package com.ctrip.pms.common.api.request;

public class GetAvailableRatePlansRequest extends BaseRequest {

    public String FromDate;
    public String RoomTypeId;
    public String ToDate;
    public String ChannelId;
}
