/*
 * Request for a reset check code with a mobile number and a captcha pair.
 */
package com.ctrip.pms.common.api.request;

public class GetResetCheckcodeRequest {
    public String CaptchaID;
    public String Mobile;
    public String Captcha;
}
