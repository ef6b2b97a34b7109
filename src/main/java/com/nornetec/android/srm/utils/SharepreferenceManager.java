/*
 * Static wrappers over one private SharedPreferences file, "srm_sf", which every caller shares.
 * QTools reads "serverUrl", "is_logined" and "tab_config" from it. Each call looks the file up
 * again by name, and each setter commits at once.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferenceManager {
	private static final String FILE_NAME = "srm_sf";

	/**
	 * 获取string 类型 默认为空
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context,String key){
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// A missing key yields "", so one TextUtils.isEmpty check covers both absent and blank
		// values.
		return spf.getString(key, "");
	}
	/**
	 * 获取string 类型
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getString(Context context,String key,String defValue){
		
		SharedPreferences  sf = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sf.getString(key, defValue);
	}
	
	/**
	 * 设置string 类型
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void setString(Context context,String key,String values){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key,values);
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes; its success result is ignored.
		editor.commit();
	}

	public static int getInt(Context context, String key){
		SharedPreferences sf = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		// The default 0 cannot be told apart from a stored 0.
		return sf.getInt(key,0);
	}

	
	public static void setInt(Context context,String key,int values){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key,values);
		editor.commit();
	}
	
	public static boolean getBoolean(Context context,String key){
		SharedPreferences sf = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		// A missing key reads as false, which is how an unset "is_logined" counts as logged out.
		return sf.getBoolean(key, false);
	}
	
	public static boolean getBoolean(Context context,String key,boolean defaultValue){
		SharedPreferences sf = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		return sf.getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context context,String key,boolean values){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key,values);
		editor.commit();
	}

}
