/*
 * Remembers the usernames that logged in successfully, kept separately per login-method key. They
 * are stored in the "login_file" preferences as a JSON array of {"username": ...} objects. Saving
 * reads the current list, moves the name to the front and writes the whole list back. The list is
 * therefore ordered most recent first, and a name saved again moves up instead of repeating.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUtils {

    public static final String EBOOKING = "EBooking";
    public static final String PMS = "Pms";
    private static final String LOGIN_FILE = "login_file";

    /**
     * 拿到某登陆风格下用过的账号
     * @param loginMethodKey 具体值: {@link #EBOOKING} 或 {@link #PMS}
     */
    public static LinkedList<String> getLoginUsernamesByLoginMethod(Context context, String loginMethodKey){
        LinkedList<String> usernamesList = new LinkedList<String>();
        // The empty default is not valid JSON, so on first use parsing throws and an empty list is
        // returned. A later malformed entry stops the loop but keeps the names already read.
        String usernames = SharedPreferencesUtils.getString(context, LOGIN_FILE, loginMethodKey, "");
        try{
            JSONArray jsonArray = new JSONArray(usernames);
            String username = null;
            JSONObject json;
            for (int i = 0; i < jsonArray.length(); i++){
                json = jsonArray.getJSONObject(i);
                username = json.getString("username");
                usernamesList.add(username);
            }
        } catch (Throwable e){
            LogUtils.e(e.getMessage());
        }
        return usernamesList;
    }

    /**
     * 当成功后保存登陆用的账号
     * @param username 账号名
     * @param loginMethodKey 具体值: {@link #EBOOKING} 或 {@link #PMS}
     */
    public static void saveLoginUsernameByMethod(Context context, String username, String loginMethodKey){
        LinkedList<String> usernamesList = getLoginUsernamesByLoginMethod(context, loginMethodKey);
        // remove drops the first equal entry and push adds at the head. For example, [a, b, c]
        // with b saved becomes [b, a, c].
        usernamesList.remove(username);
        usernamesList.push(username);

        JSONArray jsArray = new JSONArray();
        JSONObject jo;
        for (String user : usernamesList){
            // A failure on one entry is logged and that entry is skipped, while the others are
            // still written.
            try {
                jo = new JSONObject();
                jo.put("username", user);
                jsArray.put(jo);
            } catch (Throwable e) {
                LogUtils.e(e.getMessage());
            }
        }

        // Replaces the previous value for this key with the whole list. The list is never trimmed,
        // so it grows with each new name.
        SharedPreferencesUtils.putString(context, LOGIN_FILE,
                loginMethodKey, jsArray.toString());
    }

}
