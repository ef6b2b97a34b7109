/*
 * Wraps one private SharedPreferences file for the whole app, storing plain strings and booleans
 * directly and other objects as Gson JSON strings. Every write uses commit, so the value is
 * written before the call returns.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 本地数据存储,对象以json形式保存
 */
public class DataStore {
    private static final String FILE_NAME = "srm_data";

    /**
     * A null object is stored as the JSON text null, which getData later turns back into null.
     */
    public static void saveData(String key, Object data, Context context) {
        saveString(key, new Gson().toJson(data), context);
    }

    /**
     * 值为空时返回null
     */
    public static Object getData(String key, Class<?> clazz, Context context) {
        String value = getString(key, context);
        // A missing key reads as the empty default, so both absent and empty values give null
        // here.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Returns Object, so callers cast to the class they passed in.
        return new Gson().fromJson(value, clazz);
    }

    public static String getString(String key, Context context) {
        return getString(key, "", context);
    }

    public static String getString(String key, String defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveString(String key, String value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Strings and booleans share one key space; reading a key stored with saveString through
     * getBoolean throws ClassCastException.
     */
    public static boolean getBoolean(String key, Context context, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }
}
