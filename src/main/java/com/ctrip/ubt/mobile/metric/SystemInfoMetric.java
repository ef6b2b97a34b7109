/*
 * Gathers device, OS, network and app facts into a string map for reporting: fixed Build values
 * first, then values read through the context.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class SystemInfoMetric {
    private static final String LOG_TAG = "UBTMobileAgent-SystemInfoMetric";

    private SystemInfoMetric() {
    }

    /**
     * Returns WIFI, 4G, 3G, 2G or None, as mapped by NetworkUtil.
     */
    public static String getNetType(Context context) {
        return NetworkUtil.getNetworkName(context);
    }

    public static Map<String, String> getSystemInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("os", "Android");
        info.put("osver", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        info.put("brand", Build.MANUFACTURER);
        info.put("access", getNetType(context));
        // A failure here is only logged: screen may be set without appver, and the keys above stay
        // in the map.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            info.put("appver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
        }
        return info;
    }
}
