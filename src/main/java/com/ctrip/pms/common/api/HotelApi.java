/*
 * Posts a BaseRequest holding the stored hotel's HotelId from AppPreference to the
 * GetHotelAdvertList endpoint through GlobalApi. The reply is parsed into
 * GetHotelAdverListResponse.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.response.GetHotelAdverListResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class HotelApi {
	public static GetHotelAdverListResponse getHotelAdverList(Context context) {
		GetHotelAdverListResponse r = null;
		try {

			BaseRequest request = new BaseRequest();
			request.HotelId = AppPreference.getHotelId(context);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetHotelAdvertList";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, GetHotelAdverListResponse.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return r;
	}
}
