/*
 * Formats doubles with a fixed count of fraction digits and no grouping separators. It also checks
 * whether numbers or strings are integral. NumberFormat.getNumberInstance uses the default locale,
 * so the decimal separator can be a comma.
 */
package com.ctrip.pms.common.utils;

import java.text.NumberFormat;

/**
 * 数字格式化
 * 
 * 
 */
public class NumberUtils {

	/**
	 * The same value is used as both minimum and maximum. For example, (3.14159, 2) gives "3.14"
	 * and (3, 2) gives "3.00".
	 */
	public static String setFractionDigits(double data, int digits) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(digits);
		nf.setMinimumFractionDigits(digits);
		return nf.format(data);
	}

	/**
	 * 获取特殊的浮点数或整数，为整数时返回整数字符串，否则保留两位小数
	 * @param data
	 * @return
	 */
	public static String getIntOrFloatString(double data) {
		// The cast truncates, so 5.0 gives "5" and 5.5 gives "5.50". Values beyond the int range
		// clamp on the cast, fail the comparison and are formatted with two digits.
		if(data == (int) data){
			return "" + (int)data;
		}else {
			return setFractionDigits(data, 2);
		}
	}
	
	public static String setFractionDigits(double data, int minDigits,
			int maxDigits) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(maxDigits);
		nf.setMinimumFractionDigits(minDigits);
		return nf.format(data);
	}

	/**
	 * 判断一个数字的小数部分是否小于0.01
	 * @param data
	 * @return true小数部分小于0.01，否则false
	 */
	public static boolean isNumberInteger(double data){
		int newInt = (int) data;
		// Only the fraction above the truncated value is tested, so 3.005 gives true and 3.02
		// gives false.
		if(data-newInt>=0.01)
	    	return false;
	    else
	    	return true;
		
	}
	public static boolean isInteger(String value) {
		boolean ret = false;
		try {
			// Blank, non-numeric or out-of-range text such as "3000000000" makes parseInt throw,
			// giving false.
			Integer.parseInt(value);
			ret = true;
		} catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static boolean isDouble(String value){
		boolean ret = false;
		try {
			Double.parseDouble(value);
			// The text must both parse and contain '.', so "5" and "1e3" give false while "5.0"
			// gives true.
			if(value.contains("."))
				ret = true;
			else
				ret = false;
		} catch (NumberFormatException e){
			ret = false;
		}
		return ret;
	}
	
	public static boolean isNumber(String value){
		return isInteger(value) || isDouble(value);
	}
}
