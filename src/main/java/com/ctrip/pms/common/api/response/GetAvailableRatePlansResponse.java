/*
 * Response that carries a list of RatePlanInfo entries on top of the base status fields.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.RatePlanInfo;

import java.util.List;

/**
 * @Description PMSAPI GetAvailableRatePlansResponse
 */
public class GetAvailableRatePlansResponse extends BaseResponse {

	public List<RatePlanInfo> RatePlans;
}
