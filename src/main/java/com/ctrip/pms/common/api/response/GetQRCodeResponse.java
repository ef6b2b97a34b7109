/*
 * Response with a registration flag, a QR code URL and a mobile site URL.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetQRCodeResponse
*/
public class GetQRCodeResponse extends BaseResponse{

	public boolean IsRegister;
	public String QRCodeUrl;
	public String MSiteUrl;
}
