/*
 * Logoff request by user name and device type; it carries no hotel id.
 */
package com.ctrip.pms.common.api.request;

public class LogoffRequest {
    public String UserName;
    public String DeviceType;
}
