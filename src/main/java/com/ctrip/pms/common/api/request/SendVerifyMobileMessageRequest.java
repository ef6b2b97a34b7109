/*
 * Sends a verification message to a mobile number on behalf of a user.
 */
package com.ctrip.pms.common.api.request;

public class SendVerifyMobileMessageRequest extends BaseRequest  {
    public String PmsUserId;
    public String Mobile;
}
