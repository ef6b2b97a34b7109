/*
 * Request for the lock password operations of one room.
 */
package com.ctrip.pms.common.api.request;

public class GetRoomLockPwdOperRequest extends BaseRequest {

    public String RoomID;

}
