/*
 * Response listing lock records for a hotel's rooms, each with lock and room IDs, room number,
 * battery, status, MAC and an admin password, all strings.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

/** 
* @Description PMSAPI GetHotelRoomLockAdminInfoResponse
* 查询酒店下所有的锁房信息信息
*/
public class GetHotelRoomLockAdminInfoResponse extends BaseResponse {
	
	public class HotelRoomLockAdminInfo{
		public String LockId;
		public String RoomID;
		public String RoomNO;
		public String Battery;
		public String LockStatus;
		public String Mac;
		public String AdminPwd;
	}
	
	public List<HotelRoomLockAdminInfo> RoomLockAdminInfoList;
}
