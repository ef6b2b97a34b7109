/*
 * Response data listing room lock password log records, where each record can build a display
 * label saying who issued the password.
 */
package com.ctrip.pms.common.api.response;

import java.util.Date;
import java.util.List;

public class GetRoomLockLogsResponse extends BaseResponse {

	public List<RoomLockLog> RoomLockLogList;

	public static class RoomLockLog {

		public String RoomLockLogID;
		public int PmsOrderId;
		public String OrderNo;
		public String LockPassword;
		public String LockPasswordType;
		public Date ValidTimeFrom;
		public Date ValidTimeTo;
		public Date DataChangeCreateTime;
		public String RequestStatus;
		public String IsValid;
		public String PmsUserId;
		public String RealName;
		public String MobilePhone;
		public String LockSupplier;

		/**
		 * Takes the manual-issue branch only when RealName has text, so a RealName of "X" yields
		 * "X" followed by the manual-issue suffix; a null or empty name yields the fixed system
		 * auto-issue label.
		 */
		public String getSendInfo() {
			String sendInfo;
			if (RealName != null && !RealName.isEmpty()) {
				sendInfo = RealName+"手工下发";
			} else {
				sendInfo = "系统-自动下发";
			}
			return sendInfo;
		}

	}

}
