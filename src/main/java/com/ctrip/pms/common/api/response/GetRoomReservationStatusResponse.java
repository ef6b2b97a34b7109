/*
 * Response data for daily reservation counts: a per-date list of quantities with a holiday label,
 * plus per-room-type status entries, both rendered by the toString methods.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.RoomReservationStatusInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 获取每天按房型房量预订情况返回数据
 */
public class GetRoomReservationStatusResponse extends BaseResponse {

	public ArrayList<DateRangeClass> DateRange;
	public ArrayList<RoomReservationStatusInfo> RoomReservationStatusInfoList;
	
	@Override
	public String toString() {
		// ArrayList's toString wraps elements in brackets and prints each DateRangeClass through
		// its own toString below; a null list prints as null.
		return "GetRoomReservationStatusResponse" + "{"
				+ "DateRange=" + DateRange
				+ ", RoomReservationStatusInfoList=" + RoomReservationStatusInfoList
				+ "}";
	}

	public class DateRangeClass	{

		public Date Date;
		public int AvailabeQuantity;
		public int CanceledQuantity;
		public int UnassignedQuantity;
		public String Holiday;
		
		@Override
		public String toString() {
			// Only Holiday is quoted, so a null holiday prints as 'null', e.g.
			// DateRangeClass{Date=null, AvailabeQuantity=3, CanceledQuantity=0,
			// UnassignedQuantity=1, Holiday='null'}.
			return "DateRangeClass" + "{"
					+ "Date=" + Date
					+ ", AvailabeQuantity=" + AvailabeQuantity
					+ ", CanceledQuantity=" + CanceledQuantity
					+ ", UnassignedQuantity=" + UnassignedQuantity
					+ ", Holiday='" + Holiday + '\''
					+ "}";
        }

	}
	
}
