/*
 * Wraps the hotel review endpoints. Each static method fills a request object with the hotel id
 * from UserPreference, serializes it with Gson, and posts it to ApiConstants.API_HOST plus an
 * endpoint path through PmsApi.httpPostJson, with headers built from the cookie string. It then
 * parses the returned body into a typed response. The methods share no state and can be called in
 * any order. Any exception inside the try block is logged by message and turned into a null
 * return, so callers must check for null.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.GetReviewReplyRequest;
import com.ctrip.pms.common.api.request.GetReviewRequest;
import com.ctrip.pms.common.api.request.ReplyReviewRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetReviewFilterResponse;
import com.ctrip.pms.common.api.response.GetReviewReplyResponse;
import com.ctrip.pms.common.api.response.GetReviewResponse;
import com.ctrip.pms.common.api.response.IsExistsReviewMappingsResponse;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CommentApi {

	/**
	 * Asks the server whether review mappings exist for the current hotel; the request carries
	 * nothing but HotelId.
	 */
	public static IsExistsReviewMappingsResponse isExistReviewMappings(Context context) {
		IsExistsReviewMappingsResponse r = null;
		BaseRequest request;
		String url;
		Gson gson;
		String json;

		request = new BaseRequest();
		request.HotelId = UserPreference.getHotelId(context);
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/IsExistsReviewMappings";
			String responseStr = PmsApi.httpPostJson(url, PmsApi.getRequestHeaders(context, PmsApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, IsExistsReviewMappingsResponse.class);

		} catch (Exception e) {
			// Only the message is logged, not the stack trace; r is still null here, so null is
			// returned.
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Fetches one page of reviews for the hotel. startId is sent as StartReviewId to mark where
	 * the page begins, and the status, level and source filters go to the server unchanged.
	 */
	public static GetReviewResponse getReviewList(Context context, String startId, String reviewStat,
			String reviewLevel, String reviewSource) {
		Gson gson;
		String json;
		GetReviewResponse r = null;
		GetReviewRequest request;
		String url;

		request = new GetReviewRequest();
		request.HotelId = UserPreference.getHotelId(context);
		request.StartReviewId = startId;
		request.ReviewStat = reviewStat;
		request.ReviewLevelType = reviewLevel;
		request.ReviewSource = reviewSource;
		// The page size is fixed at 10; callers have no parameter to change it.
		request.PageSize = 10;
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);

			url = ApiConstants.API_HOST + "/GetReview";
			String responseStr = PmsApi.httpPostJson(url, PmsApi.getRequestHeaders(context, PmsApi.getCookieString(context)), json);
			// Only this method sets a date pattern, so date fields in the reply must match
			// yyyy/MM/dd HH:mm:ss. A reply in another pattern makes fromJson throw, and the catch
			// turns that into null.
			Gson gsonResult = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			r = gsonResult.fromJson(responseStr, GetReviewResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Loads the filter options for the hotel's review list, using a request that carries only
	 * HotelId.
	 */
	public static GetReviewFilterResponse getReviewFilter(Context context) {
		Gson gson;
		String json;
		GetReviewFilterResponse r = null;
		BaseRequest request;
		String url;

		request = new BaseRequest();
		request.HotelId = UserPreference.getHotelId(context);
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/GetReviewFilter";
			String responseStr = PmsApi.httpPostJson(url, PmsApi.getRequestHeaders(context, PmsApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, GetReviewFilterResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Loads the replies to a single review, sending reviewId as ReviewInfoId together with the
	 * hotel id.
	 */
	public static GetReviewReplyResponse getReviewReply(Context context, String reviewId) {
		Gson gson;
		String json;
		GetReviewReplyResponse r = null;
		GetReviewReplyRequest request;
		String url;

		request = new GetReviewReplyRequest();
		request.HotelId = UserPreference.getHotelId(context);
		request.ReviewInfoId = reviewId;
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/GetReviewReply";
			String responseStr = PmsApi.httpPostJson(url, PmsApi.getRequestHeaders(context, PmsApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, GetReviewReplyResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}

		return r;
	}

	/**
	 * Posts a reply to a review. Besides the hotel id, review id and text, it sends the stored
	 * user id as PmsUserId, and it parses only the common BaseResponse fields.
	 */
	public static BaseResponse saveReviewReply(Context context, String reviewId, String replyContent) {
		Gson gson;
		String json;
		BaseResponse r = null;
		ReplyReviewRequest request;
		String url;

		request = new ReplyReviewRequest();
		request.HotelId = UserPreference.getHotelId(context);
		request.PmsUserId = UserPreference.getUserId(context);
		request.ReviewInfoId = reviewId;
		request.ReplyContent = replyContent;
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/ReplyReview";
			String responseStr = PmsApi.httpPostJson(url, PmsApi.getRequestHeaders(context, PmsApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, BaseResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

}
