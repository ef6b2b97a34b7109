/*
 * Static wrappers around the room-lock endpoints. Each method fills a request object and stamps it
 * with the hotel id held in AppPreference. It serializes the request with Gson and posts it
 * through GlobalApi.httpPostJson to a path under ApiConstants.API_HOST. The headers are built from
 * the cookie string GlobalApi.getCookieString returns, and the reply is parsed with Gson into a
 * response type. No state is kept here, so a hotel id and cookie must already be stored for the
 * context; LoginApi.logon stores the hotel id on a successful login.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.ClearRoomLockPasswordRequest;
import com.ctrip.pms.common.api.request.GetRoomLockLogsRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdOperRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdRequest;
import com.ctrip.pms.common.api.request.GetRoomLockPwdValidNowLogRequest;
import com.ctrip.pms.common.api.request.IssueRoomLockPasswordRequest;
import com.ctrip.pms.common.api.request.SetRoomLockPwdRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetHotelRoomLockAdminInfoResponse;
import com.ctrip.pms.common.api.response.GetHotelRoomLockStateResponse;
import com.ctrip.pms.common.api.response.GetRoomLockLogsResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdOperResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdResponse;
import com.ctrip.pms.common.api.response.GetRoomLockPwdValidNowLogResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Date;

public class LockApi {
	/**
	 * 获取房卡信息
	 * @param context
	 * @param roomId
	 * @return
	 */
    public static GetRoomLockPwdValidNowLogResponse getRoomLockPwdValidNowLogResponse(final Context context,String roomId){
    	// Stays null if parsing fails. Only JsonSyntaxException is caught, so any other runtime
    	// exception from building or posting the request escapes to the caller. Gson also returns
    	// null for a null or empty body, so a null result can mean there was no reply text.
    	GetRoomLockPwdValidNowLogResponse res = null;
    	try {
			GetRoomLockPwdValidNowLogRequest req  = new GetRoomLockPwdValidNowLogRequest();
			req.HotelId = AppPreference.getHotelId(context);
			req.RoomID = roomId;
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/GetRoomLockPwdValidNowLog";
			
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			gson = new GsonBuilder().create();
			res  = gson.fromJson(resJson, GetRoomLockPwdValidNowLogResponse.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    	return res;
    	
    }
    
    /**
     * There is no try block here, so a malformed reply throws JsonSyntaxException to the caller
     * instead of yielding null.
     */
    public static BaseResponse sendPwd(final Context context,String roomId,String MobilePhone,Date ValidTimeFrom,Date ValidTimeTo){
    	BaseResponse res;
    	IssueRoomLockPasswordRequest req  = new IssueRoomLockPasswordRequest();
		req.HotelId = AppPreference.getHotelId(context);
		req.RoomID = roomId;
		req.MobilePhone =MobilePhone;
		// LockPasswordType is sent as the fixed code "NN". ValidTimeFrom and ValidTimeTo go out in
		// Gson's default Date format because the request Gson has no date pattern.
		req.LockPasswordType = "NN";
		req.ValidTimeFrom = ValidTimeFrom;
		req.ValidTimeTo = ValidTimeTo;
		Gson gson = new GsonBuilder().create();
		String requestJson = gson.toJson(req);
		final String url = ApiConstants.API_HOST + "/IssueRoomLockPassword";
		
		String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
		// Only the parser gets the "MM月dd日 HH:mm" pattern, so Date fields in the reply must be
		// month-day-hour-minute text. A reply date in any other layout fails to parse, and the
		// exception propagates.
		gson = new GsonBuilder().setDateFormat("MM月dd日 HH:mm").create();
		res  = gson.fromJson(resJson, BaseResponse.class);
    	return res;
    }
    
    /**
     * The caller builds the ClearRoomLockPasswordRequest. This method changes the caller's object
     * by overwriting its HotelId with the stored one before sending.
     */
    public static BaseResponse logoffPwd(final Context context,ClearRoomLockPasswordRequest request){
    	BaseResponse res= null;
    	
    	try {
			request.HotelId =AppPreference.getHotelId(context);
			
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(request);
			final String url = ApiConstants.API_HOST + "/ClearRoomLockPassword";
			
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			// Reply dates are parsed with the pattern yyyy/MM/dd HH:mm:ss. A reply that does not
			// match is caught as a JsonSyntaxException, logged, and null is returned.
			gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			res  = gson.fromJson(resJson, BaseResponse.class);
			
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    	
    	return res;
    	
    }
    
    /**
	 * 获取密码
	 * @param context
	 * @param roomId
	 * @return
	 */
    public static GetRoomLockPwdResponse getRoomLockPwd(final Context context,String roomId,String PwdType){
    	GetRoomLockPwdResponse res = null;
    	try {
			GetRoomLockPwdRequest req  = new GetRoomLockPwdRequest();
			req.HotelId = AppPreference.getHotelId(context);
			req.RoomID = roomId;
			// PwdType is forwarded exactly as given, with no check on its value.
			req.PwdType = PwdType;
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/GetRoomLockPwd";
			
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			gson = new GsonBuilder().create();
			res  = gson.fromJson(resJson, GetRoomLockPwdResponse.class);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    	return res;
    	
    }
    
    /**
     * 设置房卡密码
     * @param context
     * @param roomId
     * @return
     */
    public static BaseResponse setRoomLockPwd(final Context context,String roomId, String PwdType, String PwdString){
    	BaseResponse res = null;
    	
    	try {
			SetRoomLockPwdRequest req  = new SetRoomLockPwdRequest();
			req.HotelId = AppPreference.getHotelId(context);
			req.RoomID = roomId;
			req.PwdType = PwdType;
			req.PwdString = PwdString;
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/SetRoomLockPwd";
			
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			gson = new GsonBuilder().create();
			// The reply is parsed as GetRoomLockPwdResponse but returned through the BaseResponse
			// type, so callers that need its extra fields must cast.
			res  = gson.fromJson(resJson, GetRoomLockPwdResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    
    	return res;
    	
    }
    
    /**
     * 获取分页房卡日志
     * @param context
     * @param roomid
     * @return
     */
    public static GetRoomLockLogsResponse getRoomLockLogs(final Context context,String roomid,String logid){
    	GetRoomLockLogsResponse res = null;
        try{
			GetRoomLockLogsRequest req  = new GetRoomLockLogsRequest();
			req.HotelId = AppPreference.getHotelId(context);
			req.RoomID = roomid;
			// Page size is sent as the string "5", so the JSON carries "PageSize":"5" rather than
			// a number. RoomLockLogID carries whatever log id the caller passes; a null id is left
			// out of the JSON by default Gson.
			req.PageSize = "5";
			req.RoomLockLogID = logid;
			final String url = ApiConstants.API_HOST + "/GetRoomLockLogs";
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(req);
			String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
			gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			res  = gson.fromJson(resJson, GetRoomLockLogsResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    	return res;
    	
    }
    
    /**
     * 获取当前酒店锁配置
     * @param context
     * @return
     */
public static GetHotelRoomLockAdminInfoResponse getHotelRoomLockAdminInfos(final Context context){
	GetHotelRoomLockAdminInfoResponse res = null;
		// Only the hotel id is needed, so a plain BaseRequest is sent. With no try block, parse
		// errors reach the caller.
		BaseRequest req  = new BaseRequest();
		req.HotelId = AppPreference.getHotelId(context);
		final String url = ApiConstants.API_HOST + "/GetHotelRoomLockAdminInfo";
		Gson gson = new GsonBuilder().create();
		String requestJson = gson.toJson(req);
		
		String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
		gson = new GsonBuilder().create();
		res  = gson.fromJson(resJson, GetHotelRoomLockAdminInfoResponse.class);
	return res;
			
}

  /**
   * 获取酒店房卡密码状态
   * @param context
   * @return
   */
public static GetHotelRoomLockStateResponse getHotelRoomLockState(final Context context){
	GetHotelRoomLockStateResponse res = null;
	BaseRequest req  = new BaseRequest();
	req.HotelId = AppPreference.getHotelId(context);
	final String url = ApiConstants.API_HOST + "/GetHotelRoomLockState";
	Gson gson = new GsonBuilder().create();
	
	String requestJson = gson.toJson(req);
	String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), requestJson);
	// Reply dates use yyyy/MM/dd HH:mm:ss, the same pattern as the log, clear-password and
	// password-operation replies.
	gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();

	res  = gson.fromJson(resJson, GetHotelRoomLockStateResponse.class);
	return res;
	
}

/**
 * Follows the same flow as the other methods but has no exception handling. A null reply body
 * yields null, and a malformed one throws.
 */
public static GetRoomLockPwdOperResponse getRoomLockPwdOper(final Context context,String roomId){
	GetRoomLockPwdOperRequest req = new GetRoomLockPwdOperRequest();
	req.HotelId = AppPreference.getHotelId(context);
	req.RoomID = roomId;
	final String url = ApiConstants.API_HOST + "/GetRoomLockPwdOper";
	Gson gson = new GsonBuilder().create();
	String json = gson.toJson(req);
	String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
	gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();

	GetRoomLockPwdOperResponse res  = gson.fromJson(resJson, GetRoomLockPwdOperResponse.class);
	return res;
}

                         
}
