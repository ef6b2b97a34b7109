/*
 * Request that ties a mobile number to a user, with a captcha and a verification-code id.
 */
package com.ctrip.pms.common.api.request;

public class BindUserMobileRequest extends BaseRequest {
    public String PmsUserId;
    public String Mobile;
    public String Captcha;
    public String UserVerifyCodeId;
}
