/*
 * Response data with a room type's daily prices, typed as an array of the rate-plan response's
 * DailyPrice class.
 */
package com.ctrip.pms.common.api.response;

import java.util.Date;

public class GetRoomTypeDailyPriceResponse extends BaseResponse {

    public GetRatePlanDailyPriceResponse.DailyPrice[] DailyPrices;
    
    public class DailyPrices {
        public Date Date;
        public String Price;
    }

}
