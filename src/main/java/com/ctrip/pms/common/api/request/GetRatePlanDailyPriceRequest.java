/*
 * Asks for daily prices across several rate plans, each with its own string date range.
 */
package com.ctrip.pms.common.api.request;

import java.util.List;

public class GetRatePlanDailyPriceRequest extends BaseRequest {

    public List<DailyRoomPriceRequest> DailyRoomPriceRequests;

    public static class DailyRoomPriceRequest {
        public String RatePlanId;

        public String FromDate;

        public String ToDate;
    }





}
