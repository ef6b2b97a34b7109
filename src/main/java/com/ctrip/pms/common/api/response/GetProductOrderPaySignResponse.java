/*
 * Response that carries one Sign string beside the base status.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetProductOrderPaySignResponse
*/
public class GetProductOrderPaySignResponse extends BaseResponse{

	public String Sign;
}
