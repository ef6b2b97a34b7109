/*
 * Daily price query for one room type over a Date range held in a static nested object.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

public class GetRoomTypeDailyPriceRequest extends BaseRequest {

    public RoomTypeDailyPriceRequest roomTypeDailyPriceRequest;

    public static class RoomTypeDailyPriceRequest {
        public String RoomTypeId;

        public Date FromDate;

        public Date ToDate;
    }


}
