/*
 * Applies one room status to many rooms, each paired with its own Date.
 */
package com.ctrip.pms.common.api.request;

import java.util.ArrayList;
import java.util.Date;

public class SetRoomsStatusRequest extends BaseRequest {

    public ArrayList<RoomDto> RoomsDto;

    public String RoomStatus;

    public static class RoomDto {

        public String RoomId;

        public Date SetDate;


    }


}
