/*
 * Room lock log query for a room, paged from a log id.
 */
package com.ctrip.pms.common.api.request;

public class GetRoomLockLogsRequest extends BaseRequest {
    public String RoomLockLogID;
    public String RoomID;
    public String PageSize;
}
