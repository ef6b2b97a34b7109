/*
 * Response describing one order: channel, dates, guests, contact, room type, daily prices, amount,
 * payment and confirmation. These are grouped into nested Serializable classes. The only logic is
 * isPrepay, which compares Payment with a fixed string.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.DictionaryInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Description PMSAPI GetExtraOrderResponse
 */
public class GetExtraOrderResponse extends BaseResponse implements Serializable {

	/**
	 * Nested classes here are inner (non-static), so each instance belongs to an enclosing
	 * response, and serializing one also serializes that enclosing response.
	 */
	public class ConfirmInfoClass implements Serializable {
		public boolean ConfirmResult;
		public String ConfirmPerson;
		public String RefuseReason;
		public String ConfirmRemark;
		public String PmsOrderNO;
	}

	/**
	 * Each entry covers a StartDate to EndDate range with an int Breakfast value and a float
	 * Price.
	 */
	public class DailyPriceClass implements Serializable {
		public Date StartDate;
		public Date EndDate;
		public int Breakfast;
		public float Price;
	}

	public class RoomTypeInfoClass implements Serializable {
		public String RoomTypeID;
		public String RoomKind; // ShortName
		public String RoomTypeName;
		public String RoomQuantity;
	}

	public class ContactInfoClass implements Serializable {
		public String ContactName;
		public String ContactEmail;
		public String ContactPhone;
	}

	public class OrderDateInfoClass implements Serializable {
		public Date Arrive;
		public Date Departure;
		public String EarlyArrivalTime;
		public String LatestArrivalTime;
	}

	public class Client implements Serializable {
		public String ClientName;
		public String ClientPhone;
	}

	public String PmsOrderID;

	public String ChannelName;
	public String ChannelID;
	public String ExtraOrderNO;
	public ArrayList<DictionaryInfo> OrderTag;
	public String OTALogoAddress;
	public OrderDateInfoClass OrderDateInfo;
	public ArrayList<Client> Clients;
	public ContactInfoClass ContactInfo;
	public RoomTypeInfoClass RoomTypeInfo;
	public ArrayList<DailyPriceClass> DailyPrices;
	public float Amount;
	public String Payment;
	public String Remark;
	public ConfirmInfoClass ConfirmInfo;
	public String ProcessUser;

	/**
	 * True only when Payment equals the escaped string constant exactly; a null Payment gives
	 * false because the constant is the receiver of equals.
	 */
	public boolean isPrepay() {
		return "\u9884\u4ed8".equals(Payment);
	}
}
