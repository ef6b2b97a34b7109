/*
 * Logon request with credentials, a captcha pair, device identity, app version and push platform;
 * it is not a BaseRequest, so it has no hotel id.
 */
package com.ctrip.pms.common.api.request;

public class LogonRequest {
    public String UserName;
    public String Password;
    public String Captcha;
    public String CaptchaID;
    public String DeviceType;
    public String DeviceAccount;
    public String AppVersion;
    public String VersionCode;
    public String UserType;
    public String PushPlatForm;
}
