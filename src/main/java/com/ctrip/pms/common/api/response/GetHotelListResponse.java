/*
 * Response that carries a list of HotelInfo entries beside the base status.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.HotelInfo;

import java.util.List;

/**
 * @Description PMSAPI GetHotelListResponse
 */
public class GetHotelListResponse extends BaseResponse {

	public List<HotelInfo> HotelList;
}
