/*
 * Request for the list of hotels visible to one user.
 */
package com.ctrip.pms.common.api.request;

public class GetHotelListRequest extends BaseRequest {
    public String PmsUserId;
}
