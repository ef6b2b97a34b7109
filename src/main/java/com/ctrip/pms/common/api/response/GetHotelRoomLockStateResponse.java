/*
 * Response listing per-room lock states with phone, SMS send time, an int lock status and message,
 * supplier and room type; entries are static nested, so they can be built alone.
 */
package com.ctrip.pms.common.api.response;

import java.util.Date;
import java.util.List;

/** 
* @Description PMSAPI GetHotelRoomLockStateResponse
*/
public class GetHotelRoomLockStateResponse extends BaseResponse {

	public static class RoomLockState{
		public String RoomID;
		public String MobilePhone;
		public Date SmsSendTime;
		public int LockStatus;
		public String LockSupplier;
		public String LockStatusMsg;
		public String RoomNumber;
		public String RoomTypeID;
		public String RoomTypeName;
	}
	
	public List<RoomLockState> RoomLockStateList;
}
