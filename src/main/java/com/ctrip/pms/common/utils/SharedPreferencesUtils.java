/*
 * Reads and writes single string, int and boolean values in a named private preferences file. Each
 * call looks up the file by name, so the class holds no state. Writers remove the key, put the new
 * value and commit; readers return the stored value. Every failure is logged with the key and
 * value and then swallowed, so a failed write goes unnoticed and readers fall back to defValue.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    /**
     * 保存字符串Sharedf
     * 
     * @param context
     * @param filename
     * @param key
     * @param value
     */
    public static void putString(Context context, String filename, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(filename, context.MODE_PRIVATE).edit();
            // Within one editor the later put overrides this removal, so the commit stores the new
            // value.
            editor.remove(key);
            editor.putString(key, value);
            // commit writes synchronously before returning, so it blocks the calling thread until
            // the file is saved.
            editor.commit();
        } catch (Exception ex) {
            LogUtils.e(key + ":" + value, ex);
        }
    }

    /**
     * 获取字符串Sharedf
     * 
     * @param context
     * @param filename
     * @param key
     * @param defValue
     * @return
     */
    public static String getString(Context context, String filename, String key, String defValue) {
        try {
            SharedPreferences sp = context.getSharedPreferences(filename, context.MODE_PRIVATE);
            // If the key holds a value of another type, getString throws ClassCastException, and
            // the method then logs and returns defValue.
            return sp.getString(key, defValue);
        } catch (Exception ex) {
            LogUtils.e(key + ":" + defValue, ex);
        }
        return defValue;
    }

    /**
     * 保存Integer型
     * 
     * @param context
     * @param filename
     * @param key
     * @param value
     */
    public static void putInt(Context context, String filename, String key, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(filename, context.MODE_PRIVATE).edit();
            editor.remove(key);
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception ex) {
            LogUtils.e(key + ":" + value, ex);
        }

    }

    /**
     * 获取Integer型
     * 
     * @param context
     * @param filename
     * @param key
     * @param defValue
     * @return
     */
    public static int getInt(Context context, String filename, String key, int defValue) {
        try {
            SharedPreferences sp = context.getSharedPreferences(filename, context.MODE_PRIVATE);
            // For example, a key written by putString and read here throws ClassCastException, so
            // defValue is returned.
            return sp.getInt(key, defValue);
        } catch (Exception ex) {
            LogUtils.e(key + ":" + defValue, ex);
        }
        return defValue;
    }

    /**
     * 保存Boolean型
     * 
     * @param context
     * @param filename
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, String filename, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(filename, context.MODE_PRIVATE).edit();
            editor.remove(key);
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception ex) {
            LogUtils.e(key + ":" + value, ex);
        }
    }

    /**
     * 获取Boolean型
     * 
     * @param context
     * @param filename
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBoolean(Context context, String filename, String key, boolean defValue) {

        try {
            SharedPreferences sp = context.getSharedPreferences(filename, context.MODE_PRIVATE);
            // As with the other readers, a value stored as another type ends in the defValue
            // fallback after logging.
            return sp.getBoolean(key, defValue);
        } catch (Exception ex) {
            LogUtils.e(key + ":" + defValue, ex);
        }
        return defValue;

    }

}
