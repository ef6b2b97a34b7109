/*
 * Requests the review H5 page data for the stored hotel. A GetRoomLockPwdRequest holding only the
 * HotelId from AppPreference is serialized, posted through GlobalApi and parsed into
 * GetReviewH5PageResponse.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.GetRoomLockPwdRequest;
import com.ctrip.pms.common.api.response.GetReviewH5PageResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class H5Api {

	public static GetReviewH5PageResponse getCommentH5Page(Context context) {
		GetReviewH5PageResponse r = null;
		try {

			GetRoomLockPwdRequest request = new GetRoomLockPwdRequest();
			request.HotelId = AppPreference.getHotelId(context);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetReviewH5Page";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);

			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, GetReviewH5PageResponse.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return r;
	}
}
