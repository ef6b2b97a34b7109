/*
 * Wraps four room-related server calls that all follow one pattern. Each builds a request object
 * holding the hotel id from AppPreference and the caller's arguments, and serializes it with Gson.
 * It then POSTs the JSON through GlobalApi.httpPostJson to an endpoint under
 * ApiConstants.API_HOST, with cookie-based headers, and parses the reply into a response class.
 * The methods share no state and can be called in any order. Any exception along the way is logged
 * and turned into a null return, so every caller must null-check the result.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.EnableOrDisableDirtyStatusRequest;
import com.ctrip.pms.common.api.request.GetRoomReservationStatusRequest;
import com.ctrip.pms.common.api.request.GetUnassignedAndCancelBookRequest;
import com.ctrip.pms.common.api.request.SetRoomsStatusRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetRoomReservationStatusResponse;
import com.ctrip.pms.common.api.response.GetUnassignedAndCancelBookResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

public class RoomApi {
	/**
	 * 获取房间预订状态
	 * 
	 * @param context
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static GetRoomReservationStatusResponse GetRoomReservationStatus(Context context, java.util.Date fromDate, Date toDate) {
		GetRoomReservationStatusRequest requestObj = new GetRoomReservationStatusRequest();
		requestObj.HotelId = AppPreference.getHotelId(context);
		// RangeDateClass is an inner non-static class, so it can only be created through an
		// existing request instance. Until it is set, RangeDate is null, and Gson would leave the
		// range out of the JSON.
		requestObj.RangeDate = requestObj.new RangeDateClass();
		requestObj.RangeDate.FromDate = fromDate;
		requestObj.RangeDate.ToDate = toDate;
		try {
			// Request dates are written date-only, so any time of day in fromDate or toDate is
			// dropped before sending. Replies are read with a different, slash-separated date-time
			// pattern, so the two Gson instances are not interchangeable.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetRoomReservationStatus";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			return responseGson.fromJson(response, GetRoomReservationStatusResponse.class);
		} catch (Exception e) {
			// Network, serialization and parse failures all end here. Only the message is logged,
			// and control falls through to the null return.
			LogUtils.e(e.getMessage());
		}
		return null;
	}

	/**
	 * Applies one status string to every room in roomsDto in a single request. The list is stored
	 * by reference, so changes the caller makes before serialization would be sent.
	 */
	public static BaseResponse setRoomsStatus(Context context, ArrayList<SetRoomsStatusRequest.RoomDto> roomsDto, String roomStatus) {
		SetRoomsStatusRequest requestObj = new SetRoomsStatusRequest();
		requestObj.HotelId = AppPreference.getHotelId(context);

		requestObj.RoomsDto = roomsDto;
		requestObj.RoomStatus = roomStatus;
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/SetRoomsStatus";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().create();
			return responseGson.fromJson(response, BaseResponse.class);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return null;
	}

	/**
	 * 设置永久卫生异常
	 * 
	 * @param context
	 * @param roomId
	 * @return
	 */
	public static BaseResponse EnableOrDisableDirtyStatus(Context context, String roomId) {
		// Only the hotel id and a single room id are sent. No dates are involved on either side,
		// so default Gson instances are used.
		EnableOrDisableDirtyStatusRequest requestObj = new EnableOrDisableDirtyStatusRequest();
		requestObj.HotelId = AppPreference.getHotelId(context);
		requestObj.RoomId = roomId;
		try {
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/EnableOrDisableDirtyStatus";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().create();
			return responseGson.fromJson(response, BaseResponse.class);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return null;

	}

	/**
	 * 获取未分配及取消的预订
	 * 
	 * @param context
	 */
	public static GetUnassignedAndCancelBookResponse getUnassignedAndCancelBook(Context context, Date date) {
		// The single day is sent date-only. Reply timestamps must follow the slash-separated
		// date-time pattern, or parsing fails and null is returned.
		GetUnassignedAndCancelBookRequest requestObj = new GetUnassignedAndCancelBookRequest();
		requestObj.HotelId = AppPreference.getHotelId(context);
		requestObj.Date = date;
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String params = gson.toJson(requestObj);
			String url = ApiConstants.API_HOST + "/GetUnassignedAndCancelBook";
			String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
			Gson responseGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();

			return responseGson.fromJson(response, GetUnassignedAndCancelBookResponse.class);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return null;
	}
}
