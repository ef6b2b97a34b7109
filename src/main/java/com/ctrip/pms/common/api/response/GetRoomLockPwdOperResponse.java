package com.ctrip.pms.common.api.response;

import java.util.Date;

public class GetRoomLockPwdOperResponse extends BaseResponse {

	public String OrderDetailID;
	public String PmsOrderId;
	public String RoomID;
	public boolean HasCheckIn;
	/** 当前房间是否有有效密码 */
	public boolean HasValidPwd;
	/** 各种状态值：已设过密码 1 未设密码 wait 锁状态错误 error 网络错误 network 锁内密码满10个 full 锁属于试用期 limited 锁已过期 invalid 未接入设备 none */
	public String LockStatus;
	public String LockStatusMsg;
	public String ChannelId;
	public String ExtraOrderNO;
	public Date ValidTimeFrom;
	public Date ValidTimeTo;
	public String MobilePhone;
	public String SmsSendTime;

	public boolean hasCheckIn() {
		return HasCheckIn;
	}

	public boolean hasValidPwd() {
		return HasValidPwd;
	}

}
