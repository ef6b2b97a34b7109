/*
 * Holds the server base URLs as non-final statics set to production. It also keeps a lock-guarded
 * map from API names to the service codes used for monitoring.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import java.util.HashMap;

public class ApiConstants {

	public static final String HOST_PRODUCTION = "https://prod.server.example";
	public static final String API_HOST_PRODUCTION = "https://api.server.example/pmsmobileapi/api";

	public static String HOST = HOST_PRODUCTION;
	public static String API_HOST = API_HOST_PRODUCTION;
	public static String API_WECHAT_HOST = "http://wechat.example";

	// 接口名 -> 监控用的服务码
	private static final HashMap<String, String> serviceKeyValue = new HashMap<String, String>();

	public static void initServiceKeyValue(Context context) {
		synchronized (serviceKeyValue) {
			serviceKeyValue.clear();
		}
	}

	/**
	 * Reduces a URL to its last path segment with any query removed, then looks it up by lowercase
	 * key. For example, "…/api/GetHotelOption?x=1" gives the key "gethoteloption", and on first
	 * sight it stores and returns "GetHotelOption" as its own code.
	 */
	public static String getServcieCode(String url) {
		if (url == null) {
			return "";
		}
		String key = url;
		int index = key.indexOf('?');
		if (index >= 0) {
			key = key.substring(0, index);
		}
		key = key.substring(key.lastIndexOf('/') + 1);
		synchronized (serviceKeyValue) {
			String code = serviceKeyValue.get(key.toLowerCase());
			if (code == null) {
				code = key;
				serviceKeyValue.put(key.toLowerCase(), code);
			}
			return code;
		}
	}
}
