/*
 * Hotel statistics query for a user, with a version and a hotel to switch to.
 */
package com.ctrip.pms.common.api.request;

public class GetHotelStatRequest extends BaseRequest {

    public String PmsUserId;

    public String Version;

    public String ChangeHotelId;
}
