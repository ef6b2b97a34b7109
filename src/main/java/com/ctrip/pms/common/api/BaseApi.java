/*
 * Both calls serialise a BaseRequest carrying a hotel ID to JSON and POST it to a path under
 * ApiConstants.API_HOST. The headers are built from GlobalApi's cookie string, and the reply is
 * parsed with Gson into the matching response type. Any exception is logged and yields a null
 * return, so callers must treat null as failure.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.response.GetHotelBaseInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelOptionResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class BaseApi {
	public static GetHotelBaseInfoResponse getHotelBaseInfoResponse(Context context, String hotelId) {
		GetHotelBaseInfoResponse r = null;
		try {

			BaseRequest request = new BaseRequest();
			request.HotelId = hotelId;
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetHotelBaseInfo";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			// Gson returns null for a null or empty body, so a blank reply also comes back as
			// null.
			r = gsonResult.fromJson(responseStr, GetHotelBaseInfoResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	public static GetHotelOptionResponse getHotelOption(Context context) {
		GetHotelOptionResponse r = null;
		try {

			BaseRequest request = new BaseRequest();
			// Unlike getHotelBaseInfoResponse, the hotel ID comes from the stored preference, not
			// from the caller.
			request.HotelId = AppPreference.getHotelId(context);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetHotelOption";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, GetHotelOptionResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}
}
