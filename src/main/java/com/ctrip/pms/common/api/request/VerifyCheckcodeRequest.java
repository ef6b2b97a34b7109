/*
 * Verification request that pairs a code id with the code; ResetPasswordRequest extends it.
 */
package com.ctrip.pms.common.api.request;

public class VerifyCheckcodeRequest {

    public String UserVerifyCodeId;

    public String VerifyCode;


}
