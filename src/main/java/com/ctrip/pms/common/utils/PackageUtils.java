/*
 * Reads this app's version code and name from the package manager, falling back to 0 and an empty
 * string when the package lookup fails.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageInfo packInfo = getPackageInfo(context);
		if (packInfo != null) {
			versionCode = packInfo.versionCode;
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		PackageInfo packInfo = getPackageInfo(context);
		if (packInfo != null) {
			// versionName can itself be null in PackageInfo, so this method can still return null
			// despite the empty-string default.
			versionName = packInfo.versionName;
		}
		return versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e.getMessage());
		}
		return null;
	}
}
