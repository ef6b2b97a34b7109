/*
 * Request that removes one guest contact by guest id.
 */
package com.ctrip.pms.common.api.request;

public class RemoveContactDetailRequest extends BaseRequest {
    public String GuestId;
}
