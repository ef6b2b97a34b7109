/*
 * Remembers usernames for each login method in the shared preferences file "login_file", one key
 * per method holding a JSON array of objects with a "username" field, most recent first. Saving
 * reads the current list, moves the name to the front and writes the whole list back.
 */
package com.ctrip.pms.common.util;

import android.content.Context;

import com.ctrip.pms.common.utils.LogUtils;
import com.android.common.utils.SharedPreferencesUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUtils {

	private static final String LOGIN_FILE = "login_file";
	public static final String PMS = "Pms";
	public static final String EBOOKING = "EBooking";
	
	public static LinkedList<String> getLoginUsernamesByLoginMethod(Context context, String loginMethod) {
		LinkedList<String> usernameList = new LinkedList<String>();
		// An absent key yields "", which JSONArray rejects; the error is logged and an empty list
		// returned. A bad entry stops parsing but keeps the names read before it.
		String json = SharedPreferencesUtils.getString(context, LOGIN_FILE, loginMethod, "");
		try {
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++) {
				String username = array.getJSONObject(i).getString("username");
				usernameList.add(username);
			}
		} catch (Throwable t) {
			LogUtils.e(t.getMessage());
		}
		return usernameList;
	}

	public static void saveLoginUsernameByMethod(Context context, String username, String loginMethod) {
		LinkedList<String> usernameList = getLoginUsernamesByLoginMethod(context, loginMethod);
		// Removing before pushing keeps a name only once and puts it first; e.g. saving "a" over
		// [b, a] gives [a, b].
		usernameList.remove(username);
		usernameList.push(username);
		JSONArray array = new JSONArray();
		for(String name : usernameList) {
			try {
				JSONObject object = new JSONObject();
				object.put("username", name);
				array.put(object);
			} catch(Throwable t) {
				LogUtils.e(t.getMessage());
			}
		}
		SharedPreferencesUtils.putString(context, LOGIN_FILE, loginMethod, array.toString());
	}
}
