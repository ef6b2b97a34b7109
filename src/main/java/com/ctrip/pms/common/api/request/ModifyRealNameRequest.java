/*
 * Request that changes the real name of one user.
 */
package com.ctrip.pms.common.api.request;

public class ModifyRealNameRequest extends BaseRequest {

    public String PmsUserId;
    public String RealName;



}
