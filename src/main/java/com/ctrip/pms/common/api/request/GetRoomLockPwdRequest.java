/*
 * Request for a room's lock password of a given password type.
 */
package com.ctrip.pms.common.api.request;

public class GetRoomLockPwdRequest extends BaseRequest {


    public String PwdType;

    public String RoomID;
}
