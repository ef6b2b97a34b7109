/*
 * Keeps cookies as a single JSON object of name to value in user preferences: saveCookie merges
 * response header values into it and stores it, while getCookieList and getCookieString read it
 * back as name=value pairs joined by semicolons.
 */
package com.ctrip.pms.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.preference.UserPreference;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CookieUtils {
    public static String getCookieString(Context context) {
        String cookie = null;
        try {
            ArrayList<String> cookieList = getCookieList(context);
            cookie = TextUtils.join(";", cookieList);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        // Null when getCookieList returns null, because joining a null list throws and the catch
        // leaves cookie unset.
        return cookie;
    }

    public static ArrayList<String> getCookieList(Context context) {
        String cookieJsonString = UserPreference.getCookie(context);
        ArrayList<String> cookieList = null;
        try {
            JSONObject cookieJson = new JSONObject(cookieJsonString);
            cookieList = new ArrayList<String>();
            JSONArray names = cookieJson.names();
            // An empty stored object has no names, so names is null, length() throws, and the
            // method returns null instead of an empty list.
            for (int i = 0; i < names.length(); i++) {
                String name = (String) names.get(i);
                cookieList.add(name + "=" + cookieJson.optString(name));
            }
        } catch (Exception e) {
            LogUtils.e(e.getLocalizedMessage());
            cookieList = null;
        }
        return cookieList;
    }
    public static String saveCookie(Context context, Header[] cookieHeader) {
        String cookieJsonString = UserPreference.getCookie(context);
        JSONObject cookieJson = null;
        try {
            cookieJson = new JSONObject(cookieJsonString);
        } catch (Exception e) {
            cookieJson = new JSONObject();
        }

        ArrayList<String> cookieList = new ArrayList<String>();
        for (Header h : cookieHeader) {
            String nameValue = h.getValue();
            // Keeps only the part before the first semicolon, split at the first equals sign:
            // "sid=a=b; Path=/" gives name "sid" and value "a=b".
            String[] temp = nameValue.split(";", 2)[0].trim().split("=", 2);
            try {
                // A value with no equals sign leaves temp with one element, so this throws and
                // that cookie is not stored.
                cookieJson.put(temp[0], temp[1]);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
            // The returned string joins the raw header values, attributes included, not the stored
            // pairs.
            cookieList.add(nameValue);
        }

        UserPreference.setCookie(context, cookieJson.toString());

        return TextUtils.join(";", cookieList);
    }
}
