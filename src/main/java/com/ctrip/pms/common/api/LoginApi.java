/*
 * Login and account-recovery calls against the same API host. Captcha creation, reset-code sending
 * and checking, password reset and risk checks each post a Gson-serialized request and return the
 * parsed reply, or null after logging any exception. logon works differently: it posts through a
 * callback that saves Set-Cookie headers via GlobalApi and collects the body in a Bundle. The
 * callback also toasts a server error message on the Activity's UI thread. On success, logon
 * stores the user and hotel ids in AppPreference, which the other API classes read. logoff clears
 * the stored hotel name, hotel id and push id once the server answers.
 */
package com.ctrip.pms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.ctrip.pms.common.api.request.CreateCaptchaRequest;
import com.ctrip.pms.common.api.request.GetResetCheckcodeRequest;
import com.ctrip.pms.common.api.request.LogoffRequest;
import com.ctrip.pms.common.api.request.LogonRequest;
import com.ctrip.pms.common.api.request.ResetPasswordRequest;
import com.ctrip.pms.common.api.request.RiskCheckRequest;
import com.ctrip.pms.common.api.request.VerifyCheckcodeRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateCaptchaResponse;
import com.ctrip.pms.common.api.response.GetResetCheckcodeResponse;
import com.ctrip.pms.common.api.response.GetVerifyCodeResponse;
import com.ctrip.pms.common.api.response.LogonResponse;
import com.ctrip.pms.common.api.response.RiskCheckResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.AES256Cipher;
import com.ctrip.pms.common.utils.HttpUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.pms.common.views.MyToast;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LoginApi 
{

	/**
	 * 获取验证码
	 * @param context
	 * @param phoneNumber
	 * @return
	 */
	public static GetResetCheckcodeResponse getCheckCode(final Context context,String phoneNumber, String CaptchaStr,String CaptchaId) 
	{
		// The request headers are built with a null cookie.
		GetResetCheckcodeResponse res = null;
		GetResetCheckcodeRequest req = new GetResetCheckcodeRequest();
		req.Mobile = phoneNumber;
		req.Captcha = CaptchaStr;
		req.CaptchaID = CaptchaId;
		try {
			
			// 将Java对象转换为json字符串
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String reqBody = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/SendResetPasswordVerifyCode";
			
			String resBody = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,null), reqBody);
			
			gson = new GsonBuilder().create();
			res = gson.fromJson(resBody, GetResetCheckcodeResponse.class);
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return res;
	}

	/**
	 * 校验验证码
	 * @param context
	 * @param checkRequestId
	 * @return
	 */
	public static GetVerifyCodeResponse verifyCheckCode(final Context context,String checkRequestId, String checkCode)
	{
		
		GetVerifyCodeResponse res = null;
		VerifyCheckcodeRequest req = new VerifyCheckcodeRequest();
		// checkRequestId goes in UserVerifyCodeId, paired with the code being checked.
		req.UserVerifyCodeId = checkRequestId;
		req.VerifyCode = checkCode;
	
		try {
			// 将Java对象转换为json字符串
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String reqBody = gson.toJson(req);
			
			final String url = ApiConstants.API_HOST + "/CheckVerifyCode";
			String resBody = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,null), reqBody);
			gson = new GsonBuilder().create();
			res = gson.fromJson(resBody, GetVerifyCodeResponse.class);
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return res;
	}
	
	/**
	 * 重置密码
	 * @param context
	 * @param checkRequestId
	 * @return
	 */
	public static BaseResponse resetPassword(final Context context,String checkRequestId, String checkCode,String newPassword,String pmsUserId)
	{
		
		BaseResponse res = null;
		ResetPasswordRequest req = new ResetPasswordRequest();
		req.UserVerifyCodeId = checkRequestId;
		req.VerifyCode = checkCode;
		// The new password is Base64-encoded from getBytes() using the platform default charset,
		// and NO_WRAP keeps it on one line; for example "abc" becomes "YWJj". A null newPassword
		// throws here, before the try, so the exception reaches the caller.
		req.Password = Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP);
		req.PmsUserId = pmsUserId;
		
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			// 将Java对象转换为json字符串
			String reqBody = gson.toJson(req);

			final String url = ApiConstants.API_HOST + "/ResetPassword";
			String resBody = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,null), reqBody);
			gson = new GsonBuilder().create();
			res = gson.fromJson(resBody, BaseResponse.class);
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return res;
	}

	/**
	 * 登录
	 * @param context
	 * @param username
	 * @param password
	 * @return
	 */
    public static LogonResponse logon(final Context context, final String username, final String password,String cookies,String deviceType){   	
   	    // Empty strings are passed for the captcha text and the captcha id.
   	    return logon(context, username, password, "", "",cookies,deviceType);
    }
   /**
    * 
    * @param context
    * @param username
    * @param password
    * @param checkCode
    * @param CaptchaId
    * @return
    */
   public static LogonResponse logon(final Context context, final String username, final String password, String checkCode,String CaptchaId,String cookie,String deviceType){
    	LogonResponse res = null;
    	try {
			LogonRequest req = new LogonRequest();
			req.UserName = username;
			// The password is Base64-encoded first, and that Base64 text is what gets
			// AES-encrypted below. The server therefore has to undo both layers in reverse order.
			req.Password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
			req.VersionCode = ""+PackageUtils.getVersionCode(context);

			// The plain UserName set above is overwritten here with its encrypted form. Both
			// fields pass through AES256Cipher.aesEncrypt with the same key argument.
			req.UserName = AES256Cipher.aesEncrypt(username, "AES_KEY_PLACEHOLDER");
			req.Password = AES256Cipher.aesEncrypt(req.Password, "AES_KEY_PLACEHOLDER");
			//device pushid
			 req.DeviceAccount = AppPreference.getPushId(context);
			
			//LoginType
			req.UserType =AppPreference.getLoginMethod(context);
			req.Captcha = checkCode;
			req.CaptchaID = CaptchaId;
			req.DeviceType = deviceType;
			
			PackageManager manager = context.getPackageManager();
		    // getPackageInfo throws NameNotFoundException if the package is not found; the outer
		    // catch logs it and logon returns null.
		    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		    String appVersion = info.versionName; // 版本名
		    req.AppVersion = appVersion;
		    req.PushPlatForm = "CTP";
			Gson gson = new Gson();
			String requestJson = gson.toJson(req);
			
			// The Bundle is a holder the callback writes into. It is read right after httpPostJson
			// returns, so a response is only seen if the callback has run by then.
			final Bundle bundle = new Bundle();
			
			final String url = ApiConstants.API_HOST + "/logon";
			GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,cookie), requestJson, new HttpUtils.HttpResponseCallback() {
				@Override
				public void handleResponse(HttpResponse response) 
				{
					try
					{
						Header[] cookieHeaders = response.getHeaders("Set-Cookie");
						// Cookies are saved, and the returned session id is put under "Set-Cookie"
						// before the body is read. That Bundle entry is not read anywhere in this
						// method.
						if (cookieHeaders != null)
						{
							String sessionId = GlobalApi.saveCookie(context, cookieHeaders);
							
							bundle.putString("Set-Cookie", sessionId);
						}
						String responseData = HttpUtils.getResponseString(response);
						LogUtils.d("responseData:" + responseData);
						
						if(responseData!=null){
							JSONObject jobj = new JSONObject(responseData);
							JSONObject responseStatus = jobj.optJSONObject("ResponseStatus");
							// If the reply has no ResponseStatus object, this line throws. The
							// catch below logs it, "response" is never stored, and logon returns
							// null.
							JSONObject errors = responseStatus.optJSONObject("Errors");
							if(errors != null){

								final String errorMsg = errors.optString("Message");
								if (!TextUtils.isEmpty(errorMsg))
								{
									// A toast is shown only when the context is an Activity, and
									// runOnUiThread posts it to that Activity's UI thread. For any
									// other context the message is dropped, but the body is still
									// stored.
									if (context instanceof Activity)
									{
										((Activity) context).runOnUiThread(new Runnable() 
										{		
											@Override
											public void run() {
												MyToast.show(context, errorMsg, Toast.LENGTH_SHORT);
											}
										});
										
									}
								}
					
							}
						}

						bundle.putString("response", responseData);
					} 
					catch (Exception ex)
					{
						LogUtils.e(ex.toString(), ex);
					}
				}
			});
			
			String responseString = bundle.getString("response");
			// A null or empty body means the callback stored nothing usable, so null is returned
			// without parsing and AppPreference is left untouched.
			if (TextUtils.isEmpty(responseString)) 
			{
				return null;
			}
			gson = new Gson();
			res = gson.fromJson(responseString, LogonResponse.class);
			// Only a reply whose isSuccess() is true updates AppPreference. The hotel id stored
			// here is what LockApi and PushApi send with their requests.
			if (res != null && res.isSuccess()) 
			{
				AppPreference.setUserId(context, res.UserId);
				AppPreference.setUserName(context, res.UserName);
				AppPreference.setHotelId(context, res.HotelId);
				AppPreference.setHotelName(context, res.HotelName);
			}
		} 
    	catch (Exception ex)
		{
    		LogUtils.e(ex.toString(), ex);
		}
    	return res;
    }
    
    public static void logoff(final Context context,  String cookie,String deviceType){
    	
			
			try {
				LogoffRequest req = new LogoffRequest();
				// UserName comes from AppPreference.getAccount, not the encrypted name that logon
				// sends.
				req.UserName = AppPreference.getAccount(context);
				req.DeviceType = deviceType;
				Gson gson = new Gson();
				String requestJson = gson.toJson(req);
				final String url = ApiConstants.API_HOST + "/logoff";
				String resJson = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,cookie), requestJson);
				// Stored hotel and push data are cleared only when a non-empty reply body arrived,
				// whatever its content. The stored user id and user name are not cleared.
				if(!TextUtils.isEmpty(resJson)){
					AppPreference.setHotelName(context, "");
					AppPreference.setHotelId(context, "");
					AppPreference.setPushId(context, "");
				}

			} catch (Exception ex)
			{
				LogUtils.e(ex.toString(), ex);
			}
   }
    
  public static RiskCheckResponse riskCheck(final Context context, String loginName,String cookie) {
    	RiskCheckRequest req  = new RiskCheckRequest();
    	RiskCheckResponse res = null;
    	req.LoginName = loginName;
    	// LoginType is the login method from AppPreference, the same value logon sends as
    	// UserType.
    	req.LoginType = AppPreference.getLoginMethod(context);
    	try {
			
			// 将Java对象转换为json字符串
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String reqBody = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/RiskCheck";
			
			String resBody = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,cookie), reqBody);
			gson = new GsonBuilder().create();
			res = gson.fromJson(resBody, RiskCheckResponse.class);
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
    	return res;
   }
  
  public static CreateCaptchaResponse createCaptcha(final Context context) {
	  	CreateCaptchaRequest req  = new CreateCaptchaRequest();
	  	CreateCaptchaResponse res = null;
	  	
	  	try {
	  		// Asks for a four-character captcha; the request goes out with a null cookie.
	  		req.CaptchaLength =4;
			// 将Java对象转换为json字符串
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			String reqBody = gson.toJson(req);
			final String url = ApiConstants.API_HOST + "/CreateCaptcha";
			
			String resBody = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context,null), reqBody);
			gson = new GsonBuilder().create();
			res = gson.fromJson(resBody, CreateCaptchaResponse.class);
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
  	
	  	return res;
    }
}
