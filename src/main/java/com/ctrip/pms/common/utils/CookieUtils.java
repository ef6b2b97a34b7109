/*
 * Turns cookies kept in app preferences as one JSON object of name-to-value pairs into
 * "name=value" strings, and merges Set-Cookie style headers back into that object. saveCookie
 * reads the stored JSON, overwrites or adds each header's name and value, and writes the whole
 * object back. getCookieList and getCookieString read the same stored JSON, so a cookie saved by
 * saveCookie is returned by them on later calls. Stored values persist until the next saveCookie
 * call replaces them.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.pms.common.preference.AppPreference;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CookieUtils {

	/**
	 * Joins the list from getCookieList with ";". Any exception is logged and null is returned
	 * instead.
	 */
	public static String getCookieString(Context mContext){
        String cookie = null;
        try {
            ArrayList<String> cookieList = getCookieList(mContext);
            cookie = TextUtils.join(";", cookieList);
        }catch (Exception e){
            LogUtils.e(e.getMessage());
        }

        return cookie;
	}
	public static ArrayList<String> getCookieList(Context mContext){
		ArrayList<String> cookieList = null;
		String cookieJson = AppPreference.getCookie(mContext);
		try{
			// Returns null when the stored text is not a valid JSON object. An empty object also
			// gives null, because names() yields null and the loop then throws.
			JSONObject json = new JSONObject(cookieJson);
			cookieList = new ArrayList<String>();

			JSONArray keys = json.names();
			String key, value;
			for (int i = 0; i<keys.length(); i++){
				key = (String) keys.get(i);
				value = json.optString(key);
				cookieList.add(key + "=" + value);
			}
		} catch (Exception e){
			LogUtils.e(e.getLocalizedMessage());
			cookieList = null;
		}
		return cookieList;
	}

	/**
	 * The return value joins the raw header values, attributes included. For "sid=abc; Path=/",
	 * only sid=abc is stored, but the whole header text is returned.
	 */
	public static String saveCookie(Context mContext, Header[] cookieHeader) {
		String cookieJson = AppPreference.getCookie(mContext);
		JSONObject json;
		try{
			json = new JSONObject(cookieJson);
		} catch (Exception e){
			json = new JSONObject();
		}

		ArrayList<String> cookieList = new ArrayList<>();
		for (Header h : cookieHeader){
            String cookieString = h.getValue();
			// Keeps only the text before the first ';' and splits it at the first '=', so a value
			// may itself contain '='. A part with no '=' has no strings[1]; it is logged and not
			// stored, but its header is still returned.
			String[] strings = cookieString.split(";", 2)[0].split("=", 2);
			try {
				json.put(strings[0], strings[1]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage());
			}
            cookieList.add(cookieString);
		}
		AppPreference.setCookie(mContext, json.toString());
        String ret = TextUtils.join(";", cookieList);
        return ret;
	}
}
