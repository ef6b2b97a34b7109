/*
 * Response data listing room lock password logs that are valid now; unlike the lock log records,
 * its times and ids are all plain strings.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

public class GetRoomLockPwdValidNowLogResponse extends BaseResponse {

	public List<RoomLockPwdValidNowLog> RoomLockPwdValidNowLogs;

	public class RoomLockPwdValidNowLog {

		public String OrderDetailID;
		public String PmsUserId;
		public String LockPasswordType;
		public String ValidTimeTo;
		public String RequestStatus;
		public String MobilePhone;
		public String DataChangeCreateTime;

	}

}
