/*
 * Request for the details of one guest contact by guest id.
 */
package com.ctrip.pms.common.api.request;

public class GetContactDetailRequest extends BaseRequest {
    public String GuestId;
}
