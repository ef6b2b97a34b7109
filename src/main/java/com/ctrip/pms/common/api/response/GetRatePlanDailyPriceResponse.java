/*
 * Response grouping prices by rate plan: each rate plan ID holds a list of dated float prices, and
 * both nested classes are inner (non-static) classes.
 */
package com.ctrip.pms.common.api.response;

import java.util.Date;
import java.util.List;

/** 
* @Description PMSAPI GetRatePlanDailyPriceResponse
*/
public class GetRatePlanDailyPriceResponse extends BaseResponse {

	public class DailyPrice{
		public Date Date;
		public float Price;
	}
	public class RatePlanDailyPrice{
		public String RatePlanId;
		public List<DailyPrice> DailyPrices;
	}
	
	public List<RatePlanDailyPrice> RatePlanDailyPrices;
	
}
