/*
 * Fetches the distribution alliance URLs for the stored hotel, sending the caller's token along
 * with the HotelId from AppPreference. The post goes through GlobalApi, and a null or empty reply
 * is not parsed, so the result stays null. Any exception is logged together with its stack and
 * also yields null.
 */
package com.ctrip.pms.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.pms.common.api.request.GetDistributionAlliancesUrlsRequest;
import com.ctrip.pms.common.api.response.GetDistributionAlliancesUrlsResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DistributApi {
	public static GetDistributionAlliancesUrlsResponse getDistributionAlliancesUrls(Context context,String Token) {
		GetDistributionAlliancesUrlsResponse r = null;
		try {
			GetDistributionAlliancesUrlsRequest request = new GetDistributionAlliancesUrlsRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.Token=Token;
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetDistributionAlliancesUrls";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			// TextUtils.isEmpty is true for both null and "", so fromJson only ever sees a
			// non-empty body, and the same Gson instance serves for both directions.
			if (!TextUtils.isEmpty(responseStr)) {
				r = gson.fromJson(responseStr, GetDistributionAlliancesUrlsResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return r;
	}
}
