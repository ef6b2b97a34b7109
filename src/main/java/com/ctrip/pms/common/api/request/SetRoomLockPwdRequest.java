/*
 * Sets a lock password string of a given type for a room, by a user.
 */
package com.ctrip.pms.common.api.request;

public class SetRoomLockPwdRequest extends BaseRequest {

    public String RoomID;

    public String PmsUserId;

    public String PwdString;

    public String PwdType;
}
