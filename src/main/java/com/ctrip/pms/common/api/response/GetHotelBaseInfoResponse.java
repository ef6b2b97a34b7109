/*
 * Response bundling a review-mapping flag string, a customer service contact, and QR code
 * registration details with QR and mobile site URLs.
 */
package com.ctrip.pms.common.api.response;

/**
 * @Description PMSAPI GetHotelBaseInfoResponse
 */
public class GetHotelBaseInfoResponse extends BaseResponse {

	public class CustomerServiceInfo{
		public String RealName; // 客服名称
		public String Phone; // 客服电话
	}
	
	public class QRcodeInfo{
		public boolean IsRegister; // 是否注册
		public String QRCodeUrl;   // QRCode 的Url地址
		public String MSiteUrl;    // M站地址
	}
	
	public String IsExistsReviewMappings;
	public CustomerServiceInfo CustomerServiceInfo;
	public QRcodeInfo QRcodeInfo;
}
