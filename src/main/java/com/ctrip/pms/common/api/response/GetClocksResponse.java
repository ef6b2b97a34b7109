/*
 * Response listing clock entries, each describing an event for a hotel with type, subtype, text,
 * summary, target, order ID, importance, status and time.
 */
package com.ctrip.pms.common.api.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Description PMSAPI GetClocksResponse
 */
public class GetClocksResponse extends BaseResponse implements Serializable {

	/**
	 * Static nested and Serializable, so entries can be created and serialized without an
	 * enclosing response.
	 */
	public static class Clock implements Serializable {
		public String ClockId;
		public String HotelId;
		public String ClockType;
		public String ClockSubType;
		public String ClockEvent;
		public String ClockText;
		public String ClockSummary;
		public String ClockTarget;
		public String PmsOrderId;
		public String ImportanceDegree;
		public String ActivityStatus;
		public Date ClockTime;
	}

	public List<GetClocksResponse.Clock> Clocks;
	

}
