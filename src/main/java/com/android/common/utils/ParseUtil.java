/*
 * Turns strings into numbers, booleans and dates without throwing. Each one-argument parser calls
 * its two-argument form with a zero or false default, and that form returns the default when the
 * library parse throws. Date parsing builds a fresh SimpleDateFormat on each call and yields null
 * when either the pattern or the text is rejected.
 */
package com.android.common.utils;

import com.ctrip.pms.common.utils.LogUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil
{
	public static int parseInt(String str)
	{
		return parseInt(str, 0);
	}
	
	/**
	 * Any exception, including the one null causes, returns the default: parseInt("42", -1) gives
	 * 42, while parseInt("4.2", -1) gives -1.
	 */
	public static int parseInt(String str, int defaultValue)
	{
		try
		{
			return Integer.parseInt(str);
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
	
	public static long parseLong(String str)
	{
		return parseLong(str, 0L);
	}
	
	public static long parseLong(String str, long defaultValue)
	{
		try
		{
			return Long.parseLong(str);
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
	
	public static float parseFloat(String str)
	{
		return parseFloat(str, 0f);
	}
	
	public static float parseFloat(String str, float defaultValue)
	{
		try
		{
			return Float.parseFloat(str);
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
	
	public static double parseDouble(String str)
	{
		return parseDouble(str, 0d);
	}
	
	public static double parseDouble(String str, double defaultValue)
	{
		try
		{
			return Double.parseDouble(str);
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
	
	public static boolean parseBoolean(String str)
	{
		return parseBoolean(str, false);
	}
	
	public static boolean parseBoolean(String str, boolean defaultValue)
	{
		try
		{
			return Boolean.parseBoolean(str);
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
	
	/**
	 * A rejected pattern is logged as a warning and returns null, while unparseable text also ends
	 * with null.
	 */
	public static Date parseDate(String date,String format){
		DateFormat dateFormat;
		try{
			// A new instance per call means no formatter is shared between threads.
			dateFormat = new SimpleDateFormat(format);
		}catch(Exception e){
			LogUtils.w(e.toString());
			return null;
		}
		
		Date fromatedDate=null;
		try{
		// parse starts at the beginning of the text and may stop before its end, so trailing
		// characters can be accepted.
		fromatedDate=dateFormat.parse(date);
		}catch(Exception  e){
		       System.out.println("This method should work for all date/time strings you find in our data.");
		}
		return fromatedDate;
	}
}
