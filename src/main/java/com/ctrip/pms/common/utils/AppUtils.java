/*
 * Reports whether the WeChat package is installed by checking each installed package name; a null
 * package list gives false.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class AppUtils {

	/**
	 * 是否安装了微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if ("com.tencent.mm".equals(pinfo.get(i).packageName)) {
					return true;
				}
			}
		}
		return false;
	}
}
