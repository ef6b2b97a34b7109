/*
 * Response giving a real name and a phone contact on top of the base status.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetCustomerserviceInfoResponse
*/
public class GetCustomerserviceInfoResponse extends BaseResponse{
	public String RealName;
	/** 联系方式 */
	public String Phone;
}
