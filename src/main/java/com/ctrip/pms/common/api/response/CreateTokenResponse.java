/*
 * Response that adds a Token string to the base status fields.
 */
package com.ctrip.pms.common.api.response;

/**
 * @Description PMSAPI CreateTokenResponse
 */
public class CreateTokenResponse extends BaseResponse{
	
	public String Token;

}
