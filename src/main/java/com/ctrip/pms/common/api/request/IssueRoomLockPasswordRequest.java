/*
 * Issues a door lock password for a room tied to an order detail, channel and extra order, valid
 * between two Dates and sent to a mobile.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class IssueRoomLockPasswordRequest extends BaseRequest {


    public String OrderDetailID;

    public String PmsOrderId;

    public String RoomID;

    public String ChannelId;

    public String ExtraOrderNO;

    public String LockPasswordType;

    public Date ValidTimeFrom;

    public Date ValidTimeTo;

    public String MobilePhone;

    public String PmsUserId;

}
