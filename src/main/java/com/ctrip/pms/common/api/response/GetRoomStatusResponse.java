/*
 * Response data for viewing room status, holding a list of RoomStatus models.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.RoomStatus;

import java.util.List;

/**
 * 查看房间状态返回数据
 */
public class GetRoomStatusResponse extends BaseResponse {

	public List<RoomStatus> RoomStatusList;//	//房间状态列表
	
}
