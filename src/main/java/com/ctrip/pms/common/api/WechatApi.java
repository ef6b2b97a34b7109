/*
 * Talks to a WeChat message backend to list received messages, send a reply, star or mark a
 * message, and upload an image. Every method first asks GlobalApi.createToken for a fresh token
 * and goes on only when that succeeds, so each call costs an extra network round trip. The list
 * and mark calls serialize a request object with Gson and post it through GlobalApi.httpPostJson
 * with cookie headers. The reply and upload calls instead build a multipart form and execute it on
 * a new DefaultHttpClient. Each method picks its URL pair by comparing
 * ApiConstants.API_WECHAT_HOST with one fixed host string.
 */
package com.ctrip.pms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ctrip.pms.common.api.request.WechatReceiveMsgRequest;
import com.ctrip.pms.common.api.request.WechatSetMarkRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.CreateTokenResponse;
import com.ctrip.pms.common.api.response.WechatReceiveMsgResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.views.MyToast;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WechatApi {
	/**
	 * Returns the parsed page of received messages, or null when the token call fails or any step
	 * throws, including a network error or a malformed response. isMarkStar and isReplied are
	 * copied into the request unchanged and are read only by the server.
	 */
	public static WechatReceiveMsgResponse getWechatReceiveMessage(Context context, Date start, Date end, int pageIndex,int isMarkStar,int isReplied) {

		CreateTokenResponse createTokenResponse = GlobalApi.createToken(context);
		if (createTokenResponse != null && createTokenResponse.isSuccess()) {
			WechatReceiveMsgRequest requestObj = new WechatReceiveMsgRequest();
			requestObj.HotelId = AppPreference.getHotelId(context);
			requestObj.Token = createTokenResponse.Token;
			requestObj.StartTime = start;
			requestObj.EndTime = end;
			requestObj.PageIndex = pageIndex;
			requestObj.IsMarkStar = isMarkStar;
			requestObj.IsReplied = isReplied;
			try {
				// The pattern keeps only the day, so any time of day in start or end is dropped
				// before sending.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				String params = gson.toJson(requestObj);
				String url = "";
				// Only an exact string match selects the first URL; every other host value,
				// including a trailing slash, falls through to the second one.
				if (ApiConstants.API_WECHAT_HOST.equals("http://m.fat.qa-host.example")) {
					url = "http://m.fat.qa-host.example/restapi/soa2/10581/WechatReceiveMsg.json";
				} else {
					url = "http://m.api-host.example/restapi/soa2/10581/WechatReceiveMsg";
				}
				String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
				// Response dates use a different pattern from request dates, so one Gson instance
				// can't serve both directions.
				Gson responseGson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
				return responseGson.fromJson(response, WechatReceiveMsgResponse.class);

			} catch (Exception e) {
			}
		}
		return null;
	}

	public static BaseResponse sendWechatMessage(Context context, String receivedId, String content) {

		CreateTokenResponse createTokenResponse = GlobalApi.createToken(context);
		if (createTokenResponse != null && createTokenResponse.isSuccess()) {
			String url = "";
			// A random boundary is used in both the Content-type header and the entity, and the
			// two must match for the server to split the parts.
			String BOUNDARY = UUID.randomUUID().toString();
			if (ApiConstants.API_WECHAT_HOST.equals("http://m.fat.qa-host.example")) {
				url = "http://obooking.fat.qa-host.example/Hotel-Supplier-WeChatCms/Controllers/Ashx/ReplyMessage.ashx";
			} else {
				url = "http://obooking.api-host.example/Hotel-Supplier-WeChatCms/Controllers/Ashx/ReplyMessage.ashx";
			}
			HttpClient httpClient = new DefaultHttpClient();
			final HttpParams params = httpClient.getParams();
			// UTF-8 is set on the client and on every part so that Chinese reply text survives
			// encoding.
			params.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));

			HttpPost postRequest = new HttpPost(url);
			HttpContext httpContext = new BasicHttpContext();

			postRequest.setHeader("Content-type", "multipart/form-data; boundary=" + BOUNDARY);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName("UTF-8"));
				entity.addPart("Token", new StringBody(createTokenResponse.Token, Charset.forName("UTF-8")));
				entity.addPart("Supplier", new StringBody("pms", Charset.forName("UTF-8")));
				entity.addPart("ReceiveMsgID", new StringBody(receivedId, Charset.forName("UTF-8")));
				entity.addPart("Content", new StringBody(content, Charset.forName("UTF-8")));
				postRequest.setEntity(entity);
				HttpResponse response = httpClient.execute(postRequest, httpContext);

				// The server's body is never read; a 200 status alone counts as success. Any other
				// status falls through to the null return below.
				if (response.getStatusLine().getStatusCode() == 200) {
					LogUtils.e("success");
					BaseResponse baseResponse = new BaseResponse();
					// ResponseStatus is an inner class, so it must be created through an existing
					// BaseResponse instance.
					baseResponse.ResponseStatus = baseResponse.new ResponseStatus();
					baseResponse.ResponseStatus.Ack = "Success";
					final Context toastContext = context;
					// Posting to the main Looper makes the toast run on the UI thread, since this
					// method may be called from a background thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							MyToast.show(toastContext, "回复成功",Toast.LENGTH_SHORT);
						}
					});

					return baseResponse;
				}
			} catch (Exception e) {
				// A null result means a transport or encoding failure after the token was
				// obtained, which callers can tell apart from a failed token response.
				return null;
			}
			return null;
		}

		// Token request failed: hand back the token response itself
		return createTokenResponse;
	}

	/**
	 * Sends only the hotel, token and message ID, so it carries no mark value; which flag the
	 * server sets is decided on its side.
	 */
	public static BaseResponse setMessageMark(Context context, String receivedId) {

		CreateTokenResponse createTokenResponse = GlobalApi.createToken(context);
		if (createTokenResponse != null && createTokenResponse.isSuccess()) {
			WechatSetMarkRequest requestObj = new WechatSetMarkRequest();
			requestObj.HotelId = AppPreference.getHotelId(context);
			requestObj.Token = createTokenResponse.Token;
			requestObj.ReceiveMsgID = receivedId;

			try {
				Gson gson = new GsonBuilder().create();
				String params = gson.toJson(requestObj);
				String url = "";
				if (ApiConstants.API_WECHAT_HOST.equals("http://m.fat.qa-host.example")) {
					url = "http://m.fat.qa-host.example/restapi/soa2/10581/WechatSetMark.json";
				} else {
					url = "http://m.api-host.example/restapi/soa2/10581/WechatSetMark";
				}
				String response = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), params);
				Gson responseGson = new GsonBuilder().create();
				// Gson has no date format here, so any date fields in the response would be parsed
				// with Gson's default handling.
				return responseGson.fromJson(response, BaseResponse.class);

			} catch (Exception e) {
			}
			// Reached only when serializing, posting or parsing threw.
			return null;
		}
		// Token request failed: hand back the token response itself
		return createTokenResponse;
	}

	/**
	 * Returns true only when the upload gets HTTP 200. A failed token call, any other status and
	 * any exception all return false, so callers can't tell these cases apart.
	 */
	public static boolean updateImage(Context context, File file) {
		CreateTokenResponse createTokenResponse = GlobalApi.createToken(context);
		if (createTokenResponse != null && createTokenResponse.isSuccess()) {
			String url = "";
			if (ApiConstants.API_WECHAT_HOST.equals("http://m.fat.qa-host.example")) {
				url = "http://obooking.fat.qa-host.example/Hotel-Supplier-WeChatCms/Controllers/Ashx/AppUploadFile.ashx";
			} else {
				url = "http://obooking.api-host.example/Hotel-Supplier-WeChatCms/Controllers/Ashx/AppUploadFile.ashx";
			}

			String BOUNDARY = UUID.randomUUID().toString();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			HttpContext httpContext = new BasicHttpContext();

			postRequest.setHeader("Content-type", "multipart/form-data; boundary=" + BOUNDARY);
			try {
				// This form uses the platform default charset and plain StringBody parts, unlike
				// the reply form, which forces UTF-8.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.defaultCharset());
				entity.addPart("token", new StringBody(createTokenResponse.Token));
				entity.addPart("dir", new StringBody("image"));
				entity.addPart("supplier", new StringBody("pms"));
				// FileBody streams the file from disk while the request runs, so the file must
				// still exist when execute is called.
				entity.addPart("imgFile", new FileBody(file));
				postRequest.setEntity(entity);
				HttpResponse response = httpClient.execute(postRequest, httpContext);
				if (response.getStatusLine().getStatusCode() == 200) {
					LogUtils.e("success");
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("failure");
			}
		}
		return false;
	}
}
