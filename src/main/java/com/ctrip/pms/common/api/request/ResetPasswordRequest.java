/*
 * Password reset request that adds the new password and user id to the inherited code id and code.
 */
package com.ctrip.pms.common.api.request;

public class ResetPasswordRequest extends VerifyCheckcodeRequest {

    public String Password;

    public String PmsUserId;

}
