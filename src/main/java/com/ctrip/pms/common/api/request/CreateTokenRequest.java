/*
 * Request for a token for a user name, plus the inherited hotel id.
 */
package com.ctrip.pms.common.api.request;

public class CreateTokenRequest extends BaseRequest {
    public String Username;
}
