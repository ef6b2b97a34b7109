/*
 * Reads and writes single string and boolean values in a named private SharedPreferences file,
 * opened anew on each call. Writers remove the key, put the new value and commit in one editor.
 * Readers return the stored value or the caller's default, and failures never reach the caller.
 */
package com.android.common.utils;

import com.ctrip.pms.common.utils.LogUtils;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，出错时记录日志并返回默认值
 */
public class SharedPreferencesUtils
{
	public static void putString(Context context, String sharePrefFileName, String sharePrefKey, String sharePrefValue)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(sharePrefFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Within one commit, removals are applied before puts, so the new value is still
			// stored.
			editor.remove(sharePrefKey);
			editor.putString(sharePrefKey, sharePrefValue);
			// commit writes on the calling thread, and its success flag is ignored.
			editor.commit();
		}
		catch (Exception e)
		{
			// The log line includes the value being written.
			LogUtils.e(sharePrefKey + ":" + sharePrefValue, e);
		}
	}
	
	public static String getString(Context context, String sharePrefFileName, String sharePrefKey, String sharePrefDefValue)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(sharePrefFileName, Context.MODE_PRIVATE);
			// A key that holds a non-string value makes getString throw ClassCastException, which
			// the catch turns into the default.
			return sp.getString(sharePrefKey, sharePrefDefValue);
		}
		catch (Exception e)
		{
			LogUtils.e(sharePrefKey + ":" + sharePrefDefValue, e);
		}
		return sharePrefDefValue;
	}
	
	public static void putBoolean(Context context, String sharePrefFileName, String sharePrefKey, boolean sharePrefValue)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(sharePrefFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(sharePrefKey);
			editor.putBoolean(sharePrefKey, sharePrefValue);
			editor.commit();
		}
		catch (Exception e)
		{
			LogUtils.e(sharePrefKey + ":" + sharePrefValue, e);
		}
	}
	
	public static boolean getBoolean(Context context, String sharePrefFileName, String sharePrefKey, boolean sharePrefDefValue)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences(sharePrefFileName, Context.MODE_PRIVATE);
			// As with getString, a key stored with another type throws here and falls back to the
			// default.
			return sp.getBoolean(sharePrefKey, sharePrefDefValue);
		}
		catch (Exception e)
		{
			LogUtils.e(sharePrefKey + ":" + sharePrefDefValue, e);
		}
		return sharePrefDefValue;
	}
}
