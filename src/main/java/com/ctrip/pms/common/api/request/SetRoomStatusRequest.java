/*
 * Sets the status of one room on one string date.
 */
package com.ctrip.pms.common.api.request;

public class SetRoomStatusRequest extends BaseRequest {

    public String RoomId;
    public String SetDate;
    public String RoomStatus;

}
