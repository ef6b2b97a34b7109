/*
 * Response that returns one UserVerifyCodeId string beside the base status.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetResetCheckcodeResponse
*/
public class GetResetCheckcodeResponse extends BaseResponse {

	public String UserVerifyCodeId;
}
