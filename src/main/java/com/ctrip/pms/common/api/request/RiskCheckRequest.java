/*
 * Risk check request for a login name and login type.
 */
package com.ctrip.pms.common.api.request;

public class RiskCheckRequest extends BaseRequest {
    public String LoginName;
    public String LoginType;

}
