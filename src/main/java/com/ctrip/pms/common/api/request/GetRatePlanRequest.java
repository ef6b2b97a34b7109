/*
 * Request for one rate plan of a hotel; it does not extend BaseRequest.
 */
package com.ctrip.pms.common.api.request;

public class GetRatePlanRequest {

    public String HotelId;

    public String RatePlanId;
}
