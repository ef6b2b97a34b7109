/*
 * Response holding several push-setting flags and a verified mobile, all as strings. It also
 * carries a list of key/value device options, each tied to a device account, device type, hotel
 * and user.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;

/**
 * @Description PMSAPI GetDeviceOptionResponse
 */
public class GetDeviceOptionResponse extends BaseResponse {

	public class DeviceOptionClass {
		public String DeviceOptionID;
		public String DeviceAccount;
		public String OptionKey;
		public String DeviceType;
		public String OptionValue;
		public String HotelID;
		public String PmsUserId;
	}

	public String EnableOrderPush;
	public String EnableSystemClockPush;
	public String EnableDesktopClockPush;
	public String EnableReviewPush;
	public String VerifiedMobile;
	public ArrayList<DeviceOptionClass> DeviceOptions;
}
