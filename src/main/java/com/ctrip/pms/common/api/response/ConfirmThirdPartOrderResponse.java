/*
 * Response that adds one ScoreChanged string to the shared status fields.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI ConfirmThirdPartOrderResponse
*/
public class ConfirmThirdPartOrderResponse extends BaseResponse {
	
	public String ScoreChanged;

}
