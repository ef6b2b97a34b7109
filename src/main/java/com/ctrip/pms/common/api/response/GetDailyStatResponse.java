/*
 * Response listing per-date entries, each pairing a Date with an int remaining quantity.
 */
package com.ctrip.pms.common.api.response;

import java.util.Date;
import java.util.List;

/**
 * @Description PMSAPI GetDailyStatResponse
 */
public class GetDailyStatResponse extends BaseResponse {

	public class DailyStat {
		public Date Date;
		public int RemainingQuantity;
	}
	
	public List<DailyStat> HotelDailyStat;
}
