/*
 * Checks whether a string, after trimming and removing spaces, matches the mobile pattern or the
 * landline and 400/800 pattern.
 */
package com.ctrip.pms.common.utils;

import java.util.regex.Pattern;

public class MatcherUtil {

	// 手机号: 1开头的11位数字, 可带+86/86前缀
	private static final Pattern MOBILE = Pattern.compile("^((\\+|00)?86)?1[3-9]\\d{9}$");
	// 固定电话: 区号(0开头3-4位)-号码(7-8位)-分机, 区号可省略; 400/800电话
	private static final Pattern LANDLINE = Pattern.compile("^((0\\d{2,3})-?)?[1-9]\\d{6,7}(-\\d{1,6})?$|^[48]00-?\\d{3}-?\\d{4}$");

	public static boolean isPhone(String phone) {
		if (phone == null) {
			return false;
		}
		// Only plain spaces are removed; hyphens are left for the landline pattern, and other
		// separators such as dots make the check fail.
		String s = phone.trim().replace(" ", "");
		return MOBILE.matcher(s).matches() || LANDLINE.matcher(s).matches();
	}
}
