/*
 * Request for the lock password log of a room that is valid at present.
 */
package com.ctrip.pms.common.api.request;

public class GetRoomLockPwdValidNowLogRequest extends BaseRequest {
    public String RoomID;
}
