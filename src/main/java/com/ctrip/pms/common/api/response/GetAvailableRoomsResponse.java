/*
 * Response that carries a list of RoomInfo entries and an ActiveRoomQuantity held as a string.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.RoomInfo;

import java.util.List;

/**
 * @Description PMSAPI GetAvailableRoomsResponse
 */
public class GetAvailableRoomsResponse extends BaseResponse {

	public String ActiveRoomQuantity;	
	public List<RoomInfo> Rooms;
}
