/*
 * Sends JSON POST requests to one API host, turns the replies into typed response objects, and
 * keeps a cookie map in app preferences between calls. Each endpoint method fills a request object
 * from preferences and arguments, serializes it with Gson, and adds headers from getRequestHeaders
 * carrying the stored cookies from getCookieString. It then posts through httpPostJson. The
 * string-returning httpPostJson collects the body through a callback that runs inside the call, so
 * the text is ready when it returns. Only getHotelStatus stores Set-Cookie headers through
 * saveCookie, so later calls send the cookies saved by that call. Failures are logged and give a
 * null response.
 */
package com.ctrip.pms.common.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.CreateTokenRequest;
import com.ctrip.pms.common.api.request.GetBonusScoreRequest;
import com.ctrip.pms.common.api.request.GetHotelListRequest;
import com.ctrip.pms.common.api.request.GetHotelStatRequest;
import com.ctrip.pms.common.api.response.CreateTokenResponse;
import com.ctrip.pms.common.api.response.GetBonusScoreResponse;
import com.ctrip.pms.common.api.response.GetGradeAndRatesResponse;
import com.ctrip.pms.common.api.response.GetHotelListResponse;
import com.ctrip.pms.common.api.response.GetHotelStatResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.ctrip.pms.common.utils.HttpUtils;
import com.ctrip.pms.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ctrip.business.comm.ubt.UBTTaskMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalApi {

	/**
	 * Merges each header's cookie into the stored JSON map keyed by name, overwriting an older
	 * value with the same name. It returns the raw header values joined by ";". Example: "sid=abc;
	 * Path=/" is cut at the first ";" to "sid=abc", then at the first "=" to ["sid", "abc"], and
	 * stored as sid:"abc". If the stored text is not valid JSON, it starts from an empty map.
	 */
	public static String saveCookie(Context context, org.apache.http.Header[] headers) {

		String cookieText = AppPreference.getCookie(context);
		JSONObject cookies;
		try {
			cookies = new JSONObject(cookieText);
		} catch (Exception e) {
			cookies = new JSONObject();
		}
		List<String> list = new ArrayList<String>();
		for (org.apache.http.Header h : headers) {
			String[] mInfos = h.getValue().split(";", 2)[0].split("=", 2);
			try {
				// A value with no "=" gives a one-element array, so mInfos[1] throws. The error is
				// logged and that cookie is not stored, but its raw value is still added to the
				// returned list.
				cookies.put(mInfos[0], mInfos[1]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
			list.add(h.getValue());
		}

		AppPreference.setCookie(context, cookies.toString());

		return TextUtils.join(";", list);
	}

	/**
	 * Rebuilds "name=value;name=value" from the stored JSON map. If the stored text is not valid
	 * JSON, or the map is empty, the code returns null, because names() gives null there and
	 * length() throws. getRequestHeaders then leaves out the Cookie header.
	 */
	public static String getCookieString(Context context) {
		String cookieText = AppPreference.getCookie(context);
		final String result;
		try {
			final JSONObject cookies = new JSONObject(cookieText);
			final List<String> list = new ArrayList<String>();
			final JSONArray names = cookies.names();
			int len = names.length();
			for (int i = 0; i < len; i++) {
				String name = (String) names.get(i);
				list.add(name + "=" + cookies.optString(name));
			}
			result = TextUtils.join(";", list);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			return null;
		}

		return result;
	}

	/**
	 * The callback runs before the four-argument call returns, so the buffer already holds the
	 * whole body. The result is empty when the url is empty, the request throws, or the body is
	 * empty. Bodies of non-200 replies are still returned.
	 */
	public static String httpPostJson(String url, Bundle headerBundle, String json) {

		final StringBuffer sb = new StringBuffer();
		httpPostJson(url, headerBundle, json, new HttpUtils.HttpResponseCallback() {

			@Override
			public void handleResponse(HttpResponse response) {

				try {
					String responseData = HttpUtils.getResponseString(response);
					LogUtils.d("responseData = " + responseData);
					if (!TextUtils.isEmpty(responseData)) {

						sb.append(responseData);
					}
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
		});
		return sb.toString();
	}

	/**
	 * Uses 10-second connect and read timeouts and copies every bundle entry as a header. The
	 * callback gets the response whatever its status. The monitor records request size, service
	 * code, elapsed time and response size. It reports success only after the callback finishes,
	 * and failure on any exception. With an empty url nothing is sent, the callback never runs,
	 * and the monitor is not reported.
	 */
	public static void httpPostJson(String url, Bundle headerBundle, String json, HttpUtils.HttpResponseCallback httpResponseCallback) {
		UBTTaskMonitor monitor = new UBTTaskMonitor();
		if (!TextUtils.isEmpty(url)) {
			LogUtils.e(url);
			LogUtils.e("JSON:" + json);
			HttpClient httpClient = HttpUtils.getHttpClient(url);

			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);// 设置请求超时10秒

			try {
				HttpPost httpPost = new HttpPost(url);
				if (headerBundle != null) {
					Set<String> keys = headerBundle.keySet();
					for (String key : keys) {
						httpPost.addHeader(key, headerBundle.getString(key));
					}
				}
				if (!TextUtils.isEmpty(json)) {
					StringEntity entity = new StringEntity(json, "UTF-8");
					httpPost.setEntity(entity);
				}
				long stime = System.currentTimeMillis();
				// A null json skips the entity but throws here; that is caught and reported as a
				// failure.
				monitor.requestSize = "" + json.getBytes().length;
				monitor.businessCode = ApiConstants.getServcieCode(url);
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					LogUtils.e("HttpPost Method failed: " + response.getStatusLine());
				}
				httpResponseCallback.handleResponse(response);

				// The time is taken after the callback, so it includes the time spent reading the
				// body there.
				monitor.totalInterval = System.currentTimeMillis() - stime;
				// The content length can be negative when the server does not state it.
				monitor.responseSize = "" + response.getEntity().getContentLength();
				monitor.trackMonitor(true);
			} catch (Exception e) {
				monitor.trackMonitor(false);
				LogUtils.e(url, e);
			}
		}
	}

	/**
	 * The Cookie header is set only for a non-empty string. The content type and accept headers
	 * are always JSON.
	 */
	public static Bundle getRequestHeaders(Context context, String cookie) {
		Bundle response = new Bundle();
		if (!TextUtils.isEmpty(cookie)) {
			response.putString("Cookie", cookie);
		}
		response.putString("Content-Type", "application/json; encoding=utf-8");
		response.putString("Accept", "application/json");
		return response;
	}

	/**
	 * Posts the stored user id and parses the hotel list. Returns null when the body is empty or
	 * cannot be parsed.
	 */
	public static GetHotelListResponse getHotelList(Context context) {
		GetHotelListResponse r = null;
		GetHotelListRequest request;
		Gson gson;
		String json;
		String url;

		request = new GetHotelListRequest();
		request.PmsUserId = AppPreference.getUserId(context);
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/gethotellist";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			if (!TextUtils.isEmpty(responseStr)) {
				Gson gsonResult = new GsonBuilder().create();
				r = gsonResult.fromJson(responseStr, GetHotelListResponse.class);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}

		return r;
	}

	/**
	 * Sends both hotel ids, the stored user id and the app's version name. If the package lookup
	 * fails, Version stays unset and the request still goes out.
	 */
	public static GetHotelStatResponse getHotelStatus(Context context, String hotelId, String changeHotelId) {
		Gson gson;
		String json;
		GetHotelStatResponse r = null;
		GetHotelStatRequest request;
		String url;

		request = new GetHotelStatRequest();
		request.HotelId = hotelId;
		request.ChangeHotelId = changeHotelId;
		request.PmsUserId = AppPreference.getUserId(context);

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			request.Version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e.getMessage());
		}
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/gethotelstat";

			// The callback cannot assign a local variable, so the body is passed out through this
			// bundle. The callback runs synchronously, so the bundle is filled before it is read
			// below.
			final Bundle resultBundle = new Bundle();
			GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json,
					new HttpUtils.HttpResponseCallback() {

						@Override
						public void handleResponse(HttpResponse response) {
							// store the cookies sent back with this response
							try {
								// The cookies are saved before the body is read, so later calls
								// send them even if reading the body fails.
								Header[] headers = response.getHeaders("Set-Cookie");
								if (headers != null) {
									saveCookie(context, headers);
								}
								String responseStr = HttpUtils.getResponseString(response);
								LogUtils.d("responseData:" + responseStr);
								resultBundle.putString("response", responseStr);
							} catch (Exception e) {
								LogUtils.e(e.toString(), e);
							}
						}
					});

			String responseStr = resultBundle.getString("response");
			if (!TextUtils.isEmpty(responseStr)) {
				Gson gsonResult = new GsonBuilder().create();
				r = gsonResult.fromJson(responseStr, GetHotelStatResponse.class);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Requests one page of 20 bonus-score entries from the given ID onward. Response dates must
	 * match "yyyy/MM/dd HH:mm:ss". There is no empty check here: an empty body makes Gson return
	 * null.
	 */
	public static GetBonusScoreResponse getBonusScore(Context context, String bonusScoreID) {
		Gson gson;
		String json;
		GetBonusScoreResponse r = null;
		GetBonusScoreRequest request;
		String url;

		request = new GetBonusScoreRequest();
		request.HotelId = AppPreference.getHotelId(context);
		request.BonusScoreID = bonusScoreID;
		request.PageSize = 20;
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/GetBonusScore";
			String responseStr = httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			r = gsonResult.fromJson(responseStr, GetBonusScoreResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Sends only the stored hotel id. It parses dates in the same format as getBonusScore.
	 */
	public static GetGradeAndRatesResponse getGradeAndRates(Context context) {
		Gson gson;
		String json;
		GetGradeAndRatesResponse r = null;
		BaseRequest request;
		String url;

		request = new BaseRequest();
		request.HotelId = AppPreference.getHotelId(context);
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/GetGradeAndRates";
			String responseStr = httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
			r = gsonResult.fromJson(responseStr, GetGradeAndRatesResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return r;
	}

	/**
	 * Sends the stored hotel id and user name. An empty or unparseable body leaves the result
	 * null.
	 */
	public static CreateTokenResponse createToken(Context context) {

		CreateTokenResponse r = null;
		CreateTokenRequest request;
		Gson gson;
		String json;
		String url;

		request = new CreateTokenRequest();
		request.HotelId = AppPreference.getHotelId(context);
		request.Username = AppPreference.getUserName(context);
		try {
			gson = new GsonBuilder().create();
			json = gson.toJson(request);
			url = ApiConstants.API_HOST + "/CreateToken";
			String responseStr = GlobalApi.httpPostJson(url, GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)), json);
			Gson gsonResult = new GsonBuilder().create();
			r = gsonResult.fromJson(responseStr, CreateTokenResponse.class);

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}

		return r;
	}

}
