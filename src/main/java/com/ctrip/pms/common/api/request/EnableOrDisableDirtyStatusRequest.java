/*
 * Request that toggles the dirty status of one room in a hotel.
 */
package com.ctrip.pms.common.api.request;

public class EnableOrDisableDirtyStatusRequest extends BaseRequest {

    public String RoomId;
}
