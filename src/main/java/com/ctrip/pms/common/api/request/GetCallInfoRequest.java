/*
 * Call info query for a user since a time; IsInit defaults to true.
 */
package com.ctrip.pms.common.api.request;

public class GetCallInfoRequest extends BaseRequest {
    public boolean IsInit = true;
    public String PmsUserId;
    public String LastUpdateTime;
}
