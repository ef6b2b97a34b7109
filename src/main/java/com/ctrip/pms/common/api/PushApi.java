/*
 * Mobile-number binding for the stored user. One call asks the server to send a verification
 * message to a number. The other binds or replaces the number using a verification code id and the
 * code entered. Both read the hotel and user ids from AppPreference and the cookie from GlobalApi.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BindUserMobileRequest;
import com.ctrip.pms.common.api.request.SendVerifyMobileMessageRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SendVerifyMobileMessageResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class PushApi {

	public static SendVerifyMobileMessageResponse getVerifyMobileMessageResponse(final Context context, String mobileNo){
		SendVerifyMobileMessageRequest req  = new SendVerifyMobileMessageRequest();
    	SendVerifyMobileMessageResponse res= null;
    	req.HotelId = AppPreference.getHotelId(context);
    	req.PmsUserId = AppPreference.getUserId(context);
    	req.Mobile = mobileNo;
		Gson gson = new GsonBuilder().create();
		String requestJson = gson.toJson(req);
		final String url = ApiConstants.API_HOST + "/SendVerifyMobileMessage";
		// The post sits outside the try, so only parsing is guarded. A JsonSyntaxException is
		// printed and null is returned.
		String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
		try {
			gson = new GsonBuilder().create();
			res  = gson.fromJson(resJson, SendVerifyMobileMessageResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		
		return res;
		
		
	}
	
	public static BaseResponse bindOrUpdateUserMobile(final Context ctx, String mobilePhone,String UserVerifyCodeId,String CmsCode){
		BaseResponse res = null;
		BindUserMobileRequest req = new BindUserMobileRequest();
		req.HotelId = AppPreference.getHotelId(ctx);
		req.PmsUserId = AppPreference.getUserId(ctx);
		req.UserVerifyCodeId=UserVerifyCodeId;
		req.Mobile=mobilePhone;
		// CmsCode is sent in the Captcha field. With no try block, a malformed reply throws to the
		// caller.
		req.Captcha = CmsCode;
		Gson gson = new GsonBuilder().create();
		String requestJson = gson.toJson(req);
		final String url = ApiConstants.API_HOST + "/BindUserMobile";
		String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(ctx, GlobalApi.getCookieString(ctx)), requestJson);
		gson  = new GsonBuilder().create();
		res  = gson.fromJson(resJson, BaseResponse.class);
		return res;	
	}
	
}
