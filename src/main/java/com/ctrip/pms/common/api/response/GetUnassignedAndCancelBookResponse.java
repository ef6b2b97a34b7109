/*
 * Response data with two booking lists: orders with no room assigned and cancelled bookings. The
 * two nested DTOs share contact, source, channel, arrival and order id fields. The cancelled DTO
 * also keeps stay dates, room and rate plan ids, the order's client list, and money amounts stored
 * as strings.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OrderDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetUnassignedAndCancelBookResponse extends BaseResponse {
	public List<UnassignedBookDto> UnassignedBook;
	public List<CancelBooksDto>	CancelBooks;

	public class UnassignedBookDto {

		public long PmsOrderId;
		public String ExtraOrderNo;
		public String RoomTypeName;
		public String RatePlanName;
		public Date CheckIn;
		public Date CheckOut;
		public int RoomNights;
		/**
		 * Stored as a float, whereas the cancelled DTO keeps its amounts as strings.
		 */
		public float TotalAmount;
		public String ContactName;
		public String ContactPhone;
		public String OrderSource;
		public String ChannelName;
		public String ArrivalTime;
		public String GuaType; //值为G才显示


	}

	public class CancelBooksDto {
		public String ActionFlag;
		public String ActiveStatus;
		public String AuditAmount;
		public String OtherFee;
		public String RoomFee;
		public Date DataChangeLastTime;
		public Date StayIn;
		public Date StayOut;
		public String CommissionAmount;
		public String ContactName;
		public String ContactPhone;
		public long PmsOrderId;
		public String OrderSource;
		public String ChannelName;
		public String ArrivalTime;
		public Date CreateTime;
		public String RoomNo;
		public String OrderDetailId;
		public String RoomId;
		public String	RoomTypeId;
		public String OrderDetailStatus;
		public String RatePlanId;
		public String OperatorUserId;
		public String RoomTypeName;
		public String RoomChange;
		/**
		 * Reuses the client type nested in OrderDetail instead of a local class.
		 */
		public ArrayList<OrderDetail.OrderClientInfoClass> OrderClients;

		public String ChannelId;
		public String Remark;
		public String HotelId;
		/**
		 * Per the sample, the entries are comma-separated and each joins two amounts with a
		 * hyphen, and the string ends with a trailing comma.
		 */
		public String RateAmountDetail;//: "86.6-80,86.6-82.6,86.6-82.6,86.6-82.6,86.6-82.6,86.6-82.6,86.6-82.6,",
		public String StrStayIn;
		public String StrStayOut;
	}
}
