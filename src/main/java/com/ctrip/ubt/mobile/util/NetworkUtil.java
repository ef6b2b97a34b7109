/*
 * Reads the active network from ConnectivityManager and reduces it to the NET_TYPE codes in
 * Constant, or to a display name. A missing context, service or network, or any lookup failure,
 * counts as no connection.
 */
package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ctrip.ubt.mobile.common.Constant;

public class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            // Any exception, such as a missing permission, counts as not connected.
            NetworkInfo info = getActiveNetworkInfo(context);
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 网络类型，取值见Constant.NET_TYPE_*
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info;
        try {
            info = getActiveNetworkInfo(context);
        } catch (Throwable t) {
            info = null;
        }
        if (info == null || !info.isConnected()) {
            return Constant.NET_TYPE_NONE;
        }
        // Every connected network that is not Wi-Fi falls through to the subtype switch below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.NET_TYPE_WIFI;
        }
        // Only LTE maps to 4G and only the listed legacy subtypes map to 2G; any other subtype,
        // unknown ones included, is reported as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constant.NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constant.NET_TYPE_4G;
            default:
                return Constant.NET_TYPE_3G;
        }
    }

    public static String getNetworkName(Context context) {
        int type = getNetworkType(context);
        // intValue makes the comparison with the Integer constants an explicit int comparison.
        if (type == Constant.NET_TYPE_WIFI.intValue()) {
            return "WIFI";
        } else if (type == Constant.NET_TYPE_4G.intValue()) {
            return "4G";
        } else if (type == Constant.NET_TYPE_3G.intValue()) {
            return "3G";
        } else if (type == Constant.NET_TYPE_2G.intValue()) {
            return "2G";
        }
        // Reached for NET_TYPE_NONE and for any code not listed above.
        return "None";
    }
}
