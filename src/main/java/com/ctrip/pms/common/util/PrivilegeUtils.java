/*
 * Checks a privilege name, such as one of these constants, against the application-wide privilege
 * list in MyApplication.
 */
package com.ctrip.pms.common.util;

import com.ctrip.pms.aphone.MyApplication;

import java.util.ArrayList;

public class PrivilegeUtils {

	public static final String HOME = "Home";
	public static final String HOTEL_INFO = "HotelInfo";
	public static final String ORDER = "Order";
	public static final String COMMENT = "Comment";
	public static final String WCM = "Wcm";
	public static final String DISTRIBUTION = "Distribution";
	public static final String STAT = "Stat";

	public static boolean isPriviged(String privilege){
		ArrayList<String> privileges = MyApplication.privileges;
		for (String priv: privileges){
			// The match is an exact, case-sensitive equality. A null argument or a null list entry
			// never matches, so a null privilege returns false.
			if (privilege != null && priv != null && privilege.equals(priv)){
				return true;
			}
		}
		return false;
	}

}
