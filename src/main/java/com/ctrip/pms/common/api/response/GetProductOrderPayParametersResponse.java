/*
 * Response that carries one Parameters string beside the base status.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetProductOrderPayParametersResponse
*/
public class GetProductOrderPayParametersResponse extends BaseResponse {

	public String Parameters;
}
