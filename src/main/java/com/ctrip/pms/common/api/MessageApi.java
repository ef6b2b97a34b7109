/*
 * Fetches a page of clock records for the stored hotel and user by posting a JSON request to the
 * GetClocks endpoint and parsing the reply with Gson.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.GetClocksRequest;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class MessageApi {
	public static GetClocksResponse getClocksRequest(final Context context,String startclockid){
		GetClocksResponse res = null;
		
		try {
			GetClocksRequest req  = new GetClocksRequest();
			req.HotelId = AppPreference.getHotelId(context);
			req.PmsUserId = AppPreference.getUserId(context);
			req.StartClockId = startclockid;
			// The page size is fixed at ten and sent as a string.
			req.pageSize ="10";
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(req);
			
			final String url = ApiConstants.API_HOST + "/GetClocks";
			
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			// Dates in the reply are read in year/month/day hour:minute:second form.
			gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			res  = gson.fromJson(resJson, GetClocksResponse.class);
		} catch (JsonSyntaxException e) {
			// On malformed reply JSON, res stays null and null is returned.
			e.printStackTrace();
		}
		return res;
	}
}
