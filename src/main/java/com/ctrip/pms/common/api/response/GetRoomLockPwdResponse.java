/*
 * Response data holding two lock passwords as strings: a dynamic one and an admin one.
 */
package com.ctrip.pms.common.api.response;

public class GetRoomLockPwdResponse extends BaseResponse {

	public String DynamicPwd;

	public String AdminPwd;

}
