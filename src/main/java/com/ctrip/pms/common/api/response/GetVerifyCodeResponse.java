/*
 * Response data carrying one user verification code record: its id, user, code and device.
 */
package com.ctrip.pms.common.api.response;

public class GetVerifyCodeResponse extends BaseResponse {

	public UserVerifyCodeClass UserVerifyCode;
	
	public class UserVerifyCodeClass	{
		
		public String UserVerifyCodeId;
		public String PmsUserId;
		public String VerifyCode;
		public String Device;
		
	}
	
}
