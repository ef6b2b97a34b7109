/*
 * Reads a string from the application's manifest meta-data. A null context or key, a missing
 * meta-data bundle, a missing key, a value of another type, or a failed package lookup all give
 * null. A failed lookup also prints its stack trace.
 */
package com.ctrip.pms.aphone.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class Utils {

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return apiKey;
	}
}
