/*
 * Static wrappers over the order, pricing and room endpoints of a JSON-over-HTTP backend. Each
 * method fills a request object, usually stamping the hotel id from AppPreference, serializes it
 * with Gson and posts it to ApiConstants.API_HOST plus an endpoint path through
 * GlobalApi.httpPostJson, using headers built from the stored cookie string. The reply text is
 * then parsed into the matching response type. Most methods log failures and return null, but
 * getRoomDailyPrice, getOrderClients, saveOrderClient, upLoadCustomIdentityImg and
 * getRefusedReason let exceptions reach the caller. Request and response date formats differ per
 * endpoint, so the Gson setup is chosen per method.
 */
package com.ctrip.pms.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.ConfirmOrderRequest;
import com.ctrip.pms.common.api.request.FileWSUpLoadRequest;
import com.ctrip.pms.common.api.request.GetAvailableRatePlansRequest;
import com.ctrip.pms.common.api.request.GetAvailableRoomsRequest;
import com.ctrip.pms.common.api.request.GetDictRequest;
import com.ctrip.pms.common.api.request.GetExtraOrderRequest;
import com.ctrip.pms.common.api.request.GetOrdersNumberRequest;
import com.ctrip.pms.common.api.request.GetOrdersRequest;
import com.ctrip.pms.common.api.request.GetPmsOrderRequest;
import com.ctrip.pms.common.api.request.GetRatePlanDailyPriceRequest;
import com.ctrip.pms.common.api.request.GetRatePlanRequest;
import com.ctrip.pms.common.api.request.GetRefusedReasonRequest;
import com.ctrip.pms.common.api.request.GetRoomTypeDailyPriceRequest;
import com.ctrip.pms.common.api.request.ModifyPmsOrderRequest;
import com.ctrip.pms.common.api.request.SaveOrderClientRequest;
import com.ctrip.pms.common.api.request.SetRatePlanRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ConfirmThirdPartOrderResponse;
import com.ctrip.pms.common.api.response.FileWSUpLoadResponse;
import com.ctrip.pms.common.api.response.GetAvailableRatePlansResponse;
import com.ctrip.pms.common.api.response.GetAvailableRoomsResponse;
import com.ctrip.pms.common.api.response.GetChannelsResponse;
import com.ctrip.pms.common.api.response.GetDictResponse;
import com.ctrip.pms.common.api.response.GetExtraOrderResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.api.response.GetOrderClientsResponse;
import com.ctrip.pms.common.api.response.GetOrdersNumberResponse;
import com.ctrip.pms.common.api.response.GetOrdersResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.api.response.GetRatePlanDailyPriceResponse;
import com.ctrip.pms.common.api.response.GetRefusedReasonResponse;
import com.ctrip.pms.common.api.response.GetRoomTypeDailyPriceResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.BitmapUtils;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds no fields, so calls share no state here beyond what AppPreference and GlobalApi read from
 * the Context. Each call builds its own Gson instances, so methods can be called in any order.
 */
public class OrderApi {

	/**
	 * Fetches the hotel's foundation data and prepends a blank guarantee-type choice, so callers
	 * get a list whose first entry is a "no selection" item. Returns null on any failure.
	 */
	public static GetFoundationInfoResponse getFoundationInfoMaps(Context context) {
		BaseRequest request = new BaseRequest();
		request.HotelId = AppPreference.getHotelId(context);
		GetFoundationInfoResponse response = null;
		try {
			String postDataString = new GsonBuilder().create().toJson(request);
			String url = ApiConstants.API_HOST + "/GetFoundationInfo";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			response = new GsonBuilder().create().fromJson(resultString, GetFoundationInfoResponse.class);
			// The server may omit GuaTypes, so an empty list is created first to give the insert
			// below something to add to.
			if(response.GuaTypes == null)
				response.GuaTypes = new ArrayList<DictionaryInfo>();
			
			// The extra entry has an empty Key and a fixed label and is inserted at index 0, so a
			// two-item server list becomes three items with this one first.
			DictionaryInfo di = new DictionaryInfo();
			di.Key = "";
			di.Value = "无";
			response.GuaTypes.add(0, di);
		} catch (Exception e) {
			// This also covers an empty or null reply: Gson then yields a null response, and
			// reading GuaTypes throws, which lands here and returns null.
			LogUtils.e(e.getMessage());
			response = null;
		}

		return response;
	}

	/**
	 * The request is serialized with a plain Gson, while the reply is parsed with the slashed
	 * date-time pattern that the order endpoints return. Exceptions are logged and leave the
	 * result null.
	 */
	public static GetExtraOrderResponse getExtraOrderDetail (Context context, String pmsOrderId) {
		GetExtraOrderRequest request = new GetExtraOrderRequest();
		request.HotelId = AppPreference.getHotelId(context);
		request.PmsOrderID = pmsOrderId;
		GetExtraOrderResponse response = null;
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = new GsonBuilder().create().toJson(request);
			String url = ApiConstants.API_HOST + "/GetExtraOrder";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			response = gson.fromJson(resultString, GetExtraOrderResponse.class);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return response;
	}

	/**
	 * Convenience overload that sends an empty channel and keyword and no check-in date range.
	 */
	public static GetOrdersResponse getOrders(Context context, long orderId, int pageSize, String statuses) {
		return getOrders(context, orderId, pageSize, statuses, "", "");
	}

	/**
	 * Date-range overload that still sends an empty channel and keyword.
	 */
	public static GetOrdersResponse getOrders(Context context, long orderId, int pageSize, String statuses, Date checkInDateFrom, Date checkInDateTo) {
		return getOrders(context, orderId, pageSize, statuses, "", "", checkInDateFrom, checkInDateTo);
	}

	/**
	 * Passes null dates. Gson omits null fields by default, so no date keys are sent, whereas the
	 * empty strings from the shorter overloads are sent as "".
	 */
	public static GetOrdersResponse getOrders(Context context, long orderId, int pageSize, String statuses, String channelId, String keyword) {
		return getOrders(context, orderId, pageSize, statuses, channelId, keyword, null, null);
	}

	/**
	 * Full order query that every other getOrders overload ends up calling. orderId and pageSize
	 * are copied through unchanged for the server's paging. Returns null when the reply is empty
	 * or any step throws.
	 */
	public static GetOrdersResponse getOrders(Context context, long orderId, int pageSize, String statuses, String channelId, String keyword, Date checkInDateFrom, Date checkInDateTo) {
		GetOrdersResponse response = null;
		try {
			GetOrdersRequest request = new GetOrdersRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.OrderId = orderId;
			request.PageSize = pageSize;
			request.ChannelId = channelId;
			request.Keyword = keyword;
			request.CheckInStartDate = checkInDateFrom;
			request.CheckInEndDate = checkInDateTo;

			// A null or empty statuses string leaves OrderStatuses as the request class sets it.
			// Otherwise "1,2,5" becomes the list ["1","2","5"]; no trimming is done, so "1, 2"
			// yields "1" and " 2".
			if (!TextUtils.isEmpty(statuses)) {
				request.OrderStatuses = new ArrayList<>(Arrays.asList(statuses.split(",")));
			}
			// Check-in dates go out as date-only "yyyy-MM-dd", but the reply is parsed with a
			// different, date-time pattern below, so the two Gson instances must not be merged.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetOrders";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);

			if (!TextUtils.isEmpty(resultString)) {
				response = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create().fromJson(resultString, GetOrdersResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Same request shape as getOrders but sends only hotel, orderId and pageSize to the
	 * unhandled-orders endpoint. The one Gson instance with the slashed date-time pattern serves
	 * both directions.
	 */
	public static GetOrdersResponse getUnhandledOrders(Context context, long orderId, int pageSize) {
		GetOrdersResponse response = null;
		try {
			GetOrdersRequest request = new GetOrdersRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.OrderId = orderId;
			request.PageSize = pageSize;
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetNewUnhanderOrders";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);

			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetOrdersResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}


	/**
	 * Order lookup filtered by CustomerName, with paging by orderId and pageSize as in getOrders.
	 * Returns null on an empty reply or any exception.
	 */
	public static GetOrdersResponse getOrdersByCustomerName(Context context, long orderId, int pageSize, String customerName) {
		GetOrdersResponse response = null;
		try {
			GetOrdersRequest request = new GetOrdersRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.OrderId = orderId;
			request.PageSize = pageSize;
			request.CustomerName = customerName;
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetOrdersByCustomerName";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);

			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetOrdersResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Loads one order by id. The same slashed date-time Gson serializes the request and parses the
	 * reply.
	 */
	public static GetPmsOrderResponse getPmsOrder(Context context, String pmsOrderId) {
		GetPmsOrderResponse response = null;

		try {
			GetPmsOrderRequest request = new GetPmsOrderRequest();
			request.HotelId = AppPreference.getHotelId(context);
			// Concatenating with "" makes the field a String whatever the argument holds.
			request.PmsOrderId = "" + pmsOrderId;
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetPmsOrder";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetPmsOrderResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Short form that passes empty strings for confirm person, remark and special request.
	 */
	public static ConfirmThirdPartOrderResponse confirmOrder(Context context, String pmsOrderNo, String action) {
		return confirmOrder(context, pmsOrderNo, action, "", "", "");
	}

	/**
	 * Uses a request the caller has already filled. HotelId and PmsUserId are overwritten from
	 * preferences on that same object, so the caller's instance is changed by this call.
	 */
	public static ConfirmThirdPartOrderResponse confirmOrder(Context context, ConfirmOrderRequest request) {
		ConfirmThirdPartOrderResponse response = null;

		try {
			request.HotelId = AppPreference.getHotelId(context);
			request.PmsUserId = AppPreference.getUserId(context);
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/ConfirmThirdPartOrder";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, ConfirmThirdPartOrderResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Builds the confirm request from separate arguments and posts it to the same endpoint as the
	 * request-object overload. Returns null when the reply is empty or anything throws.
	 */
	public static ConfirmThirdPartOrderResponse confirmOrder(Context context, String pmsOrderId, String action, String confirmPerson, String confirmRemark, String specialRequest) {
		ConfirmThirdPartOrderResponse response = null;

		try {
			ConfirmOrderRequest request = new ConfirmOrderRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.PmsOrderId = pmsOrderId;
			request.PmsUserId = AppPreference.getUserId(context);
			request.ConfirmAction = action;
			request.ConfirmPerson = confirmPerson;
			request.ConfirmRemark = confirmRemark;
			request.SpecialRequest = specialRequest;
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/ConfirmThirdPartOrder";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, ConfirmThirdPartOrderResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Asks the dictionary endpoint for guarantee types. The request carries only the dictionary
	 * type and no hotel id, and plain Gson is used with no date pattern.
	 */
	public static GetDictResponse getGuarantee(Context context) {
		GetDictResponse response = null;
		try {
			GetDictRequest request = new GetDictRequest();
			request.DictType = "GuaType";
			Gson gSon = new Gson();
			String postDataString = gSon.toJson(request);
			String url = ApiConstants.API_HOST + "/GetDict";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (TextUtils.isEmpty(resultString)) {
				response = null;
			} else {
				response = gSon.fromJson(resultString, GetDictResponse.class);
			}
		} catch (Exception e) {
			response = null;
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Fetches the hotel's channel list with a plain Gson. An empty reply or an exception gives
	 * null.
	 */
	public static GetChannelsResponse getChannels(Context context) {
		GetChannelsResponse response = null;
		try {
			BaseRequest request = new BaseRequest();
			request.HotelId = AppPreference.getHotelId(context);
			Gson gSon = new Gson();
			String postDataString = gSon.toJson(request);
			String url = ApiConstants.API_HOST + "/GetChannels";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (TextUtils.isEmpty(resultString)) {
				response = null;
			} else {
				response = gSon.fromJson(resultString, GetChannelsResponse.class);
			}
		} catch (Exception e) {
			response = null;
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Returns null at once, with no network call, when roomTypeId is null, empty or "0" (compared
	 * ignoring case). For example, getAvailableRatePlans(ctx, a, b, "0", ch) returns null.
	 */
	public static GetAvailableRatePlansResponse getAvailableRatePlans(Context context, Date dateFrom, Date dateTo, String roomTypeId, String channelId) {
		GetAvailableRatePlansResponse response = null;
		if (TextUtils.isEmpty(roomTypeId) || "0".equalsIgnoreCase(roomTypeId)) {
			return response;
		}
		try {
			GetAvailableRatePlansRequest request = new GetAvailableRatePlansRequest();
			request.HotelId = AppPreference.getHotelId(context);
			// The dates are formatted to "yyyy-MM-dd" strings before serialization, so the plain
			// Gson below never sees a Date field in this request.
			request.FromDate = DateUtils.format(dateFrom, "yyyy-MM-dd");
			request.ToDate = DateUtils.format(dateTo, "yyyy-MM-dd");
			request.RoomTypeId = roomTypeId;
			request.ChannelId = channelId;
			Gson gSon = new Gson();
			String postDataString = gSon.toJson(request);
			String url = ApiConstants.API_HOST + "/GetAvailableRatePlans";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (TextUtils.isEmpty(resultString)) {
				response = null;
			} else {
				response = gSon.fromJson(resultString, GetAvailableRatePlansResponse.class);
			}
		} catch (Exception e) {
			response = null;
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Wraps a single rate plan and date range in the one-element DailyRoomPriceRequests list that
	 * the endpoint takes. The dates become "yyyy-MM-dd" strings, so the Gson date pattern only
	 * affects the reply.
	 */
	public static GetRatePlanDailyPriceResponse getRatePlanDailyPrice(Context context, Date dateFrom, Date dateTo, String ratePlanId) {
		GetRatePlanDailyPriceResponse response = null;
		try {
			GetRatePlanDailyPriceRequest request = new GetRatePlanDailyPriceRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.DailyRoomPriceRequests = new ArrayList<GetRatePlanDailyPriceRequest.DailyRoomPriceRequest>();
			GetRatePlanDailyPriceRequest.DailyRoomPriceRequest r = new GetRatePlanDailyPriceRequest.DailyRoomPriceRequest();
			r.RatePlanId = ratePlanId;

			r.FromDate = DateUtils.format(dateFrom, "yyyy-MM-dd");
			r.ToDate = DateUtils.format(dateTo, "yyyy-MM-dd");

			request.DailyRoomPriceRequests.add(r);
			Gson gSon = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gSon.toJson(request);
			String url = ApiConstants.API_HOST + "/GetRatePlanDailyPrice";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (TextUtils.isEmpty(resultString)) {
				response = null;
			} else {
				response = gSon.fromJson(resultString, GetRatePlanDailyPriceResponse.class);
			}
		} catch (Exception e) {
			response = null;
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * No try/catch here, so network and parse exceptions reach the caller. The request Dates are
	 * serialized with Gson's default Date handling, while the reply is parsed with the slashed
	 * date-time pattern. A null or empty reply makes Gson return null.
	 */
	public static GetRoomTypeDailyPriceResponse getRoomDailyPrice(Context context, String roomTypeId, Date from, Date to) {
		GetRoomTypeDailyPriceRequest request = new GetRoomTypeDailyPriceRequest();
		request.HotelId = AppPreference.getHotelId(context);
		request.roomTypeDailyPriceRequest = new GetRoomTypeDailyPriceRequest.RoomTypeDailyPriceRequest();
		request.roomTypeDailyPriceRequest.RoomTypeId = roomTypeId;
		request.roomTypeDailyPriceRequest.FromDate = from;
		request.roomTypeDailyPriceRequest.ToDate = to;
		String postDataString = new GsonBuilder().create().toJson(request);
		String url = ApiConstants.API_HOST + "/GetRoomTypeDailyPrice";
		String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
		Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
		return gson.fromJson(resultString, GetRoomTypeDailyPriceResponse.class);
	}

	/**
	 * Queries free rooms between check-in and check-out dates, sent as "yyyy-MM-dd" strings.
	 */
	public static GetAvailableRoomsResponse getAvailableRooms(Context context, Date dayOfCheckIn, Date dayOfCheckOut, long ignoreOrderDetailId) {
		GetAvailableRoomsResponse response = null;

		try {
			GetAvailableRoomsRequest request = new GetAvailableRoomsRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.StartDate = DateUtils.format(dayOfCheckIn, "yyyy-MM-dd");
			request.EndDate = DateUtils.format(dayOfCheckOut, "yyyy-MM-dd");
			// Only a positive id is sent, as text. For example 1234 becomes "1234", while 0 or a
			// negative value leaves IncludedOrderDetailId as the request class sets it.
			if (ignoreOrderDetailId > 0) {
				request.IncludedOrderDetailId = "" + ignoreOrderDetailId;
			}
			Gson gson = new Gson();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetAvailableRooms";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetAvailableRoomsResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Looks up a rate plan by id and reuses the available-rate-plans response type for the reply.
	 * Errors are logged with their message and give null.
	 */
	public static GetAvailableRatePlansResponse getRatePlans(Context context, String ratePlanId) {
		GetAvailableRatePlansResponse response = null;
		try {
			GetRatePlanRequest request = new GetRatePlanRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.RatePlanId = ratePlanId;
			Gson gson = new Gson();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetRatePlans";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetAvailableRatePlansResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return response;
	}


	/**
	 * Posts weekday and weekend prices for a date range to the rate-plan price endpoint. Returns
	 * the parsed base response, or null on an empty reply or any exception.
	 */
	public static BaseResponse setRatePlan(Context context, String roomTypeId, Date startDate, Date endDate, String price, String holidayPrice) {
		// SimpleDateFormat is not thread-safe, so a new one is created per call instead of being
		// shared.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
		BaseResponse response = null;
		try {
			SetRatePlanRequest request = new SetRatePlanRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.RatePlanId = roomTypeId;
			request.WeekDayPrice = price;
			request.WeekEndPrice = holidayPrice;
			request.RatePlanId = roomTypeId;
			// The range is passed as "yyyy/MM/dd" text, e.g. "2020/01/05", to the request's own
			// setter, which decides how it is stored.
			request.setDateRange(sf.format(startDate), sf.format(endDate));
			Gson gson = new Gson();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/SetRatePlanPrice";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (TextUtils.isEmpty(resultString)) {
				response = null;
			} else {
				response = gson.fromJson(resultString, BaseResponse.class);
			}
		} catch (Exception e) {
			response = null;
			LogUtils.e(e.getMessage());
		}
		return response;
	}

	/**
	 * Sends an action plus a whole order object. No hotel id is added here, so the request carries
	 * only what pmsOrderInfo holds. Dates inside the order are written with the slashed date-time
	 * pattern.
	 */
	public static BaseResponse modifyPmsOrder(Context context, String action, PmsOrderInfo pmsOrderInfo) {
		BaseResponse response = null;
		try {
			ModifyPmsOrderRequest request = new ModifyPmsOrderRequest();
			request.Action = action;
			request.PmsOrder = pmsOrderInfo;
			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/ModifyPmsOrder";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, BaseResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Counts orders per status. The caller's list is placed into the request as is, so it must not
	 * change while the request is serialized.
	 */
	public static GetOrdersNumberResponse getOrdersCountByStatuses(Context context, ArrayList<String> list) {
		GetOrdersNumberResponse response = null;

		try {
			GetOrdersNumberRequest request = new GetOrdersNumberRequest();
			request.HotelId = AppPreference.getHotelId(context);
			request.OrderStatuses = list;

			Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			String postDataString = gson.toJson(request);
			String url = ApiConstants.API_HOST + "/GetOrdersNumber";
			String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
			if (!TextUtils.isEmpty(resultString)) {
				response = gson.fromJson(resultString, GetOrdersNumberResponse.class);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return response;
	}

	/**
	 * Unguarded call: exceptions reach the caller, and an empty reply yields null from Gson.
	 */
	public static GetOrderClientsResponse getOrderClients(Context context) {
		BaseRequest request = new BaseRequest();
		request.HotelId = AppPreference.getHotelId(context);

		String postDataString = new GsonBuilder().create().toJson(request);
		String url = ApiConstants.API_HOST + "/GetOrderClients";
		String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
		return new GsonBuilder().create().fromJson(resultString, GetOrderClientsResponse.class);
	}

	/**
	 * Saves the given client list for the hotel. As with getOrderClients, exceptions are not
	 * caught here.
	 */
	public static BaseResponse saveOrderClient(Context context, ArrayList<OrderDetail.OrderClientInfoClass> client) {
		SaveOrderClientRequest request = new SaveOrderClientRequest();
		request.HotelId = AppPreference.getHotelId(context);
		request.OrderClients = client;
		String postDataString = new GsonBuilder().create().toJson(request);
		String url = ApiConstants.API_HOST + "/SaveOrderClient";
		String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
		return new GsonBuilder().create().fromJson(resultString, BaseResponse.class);
	}

	/**
	 * Loads the image from filePath at reduced size, encodes it through BitmapUtils into
	 * FileBytes, and posts it with FileType "0". Nothing is caught, so decode, encoding and
	 * network failures reach the caller.
	 */
	public static FileWSUpLoadResponse upLoadCustomIdentityImg(Context context, String filePath) throws JsonIOException {
		FileWSUpLoadRequest request = new FileWSUpLoadRequest();
		request.FileType = "0";
		request.HotelId = AppPreference.getHotelId(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decodeFile only fills in the options' image dimensions and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The flag must be cleared again, otherwise the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		// Sample size 4 shrinks each side to a quarter, e.g. 4000x3000 becomes 1000x750, about one
		// sixteenth of the pixels, which keeps memory use and upload size down.
		options.inSampleSize = 4;
		Bitmap decodeFile = BitmapFactory.decodeFile(filePath, options);
		// postDataString first holds the encoded image and is then reused for the JSON body of the
		// whole request.
		String postDataString = BitmapUtils.bitmaptoString(decodeFile);
		request.FileBytes = postDataString;
		postDataString = new GsonBuilder().create().toJson(request);
		String url = ApiConstants.API_HOST + "/FileWSUpLoad";
		String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), postDataString);
		return new GsonBuilder().create().fromJson(resultString, FileWSUpLoadResponse.class);
	}

	/**
	 * The network call is outside any try, so I/O errors propagate. Only malformed JSON is caught,
	 * which returns null; an empty reply also gives null.
	 */
	public static GetRefusedReasonResponse getRefusedReason(Context mContext, String pmsOrderId) {
		GetRefusedReasonRequest request = new GetRefusedReasonRequest();
		request.PmsOrderId = pmsOrderId;
		request.HotelId = AppPreference.getHotelId(mContext);
		String postDataString = new GsonBuilder().create().toJson(request);
		String url = ApiConstants.API_HOST + "/GetRefusedReason";
		String resultString = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(mContext, GlobalApi.getCookieString(mContext)), postDataString);
		GetRefusedReasonResponse getRefusedReasonResponse = null;
		// The catch swallows JsonSyntaxException without logging, so the caller cannot tell a
		// malformed reply from an empty one.
		try {
			getRefusedReasonResponse = new GsonBuilder().create().fromJson(resultString, GetRefusedReasonResponse.class);
		} catch (JsonSyntaxException e) {
		}
		return getRefusedReasonResponse;
	}
}
