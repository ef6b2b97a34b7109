/*
 * Reads debug switches from the DispatcherContext configuration: debug mode is on only when
 * Debug_Mode equals 1, and the debug TCP IP list and HTTP dispatch URL are returned only in that
 * mode; otherwise each returns an empty string.
 */
package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.DispatcherContext;

public class DebugUtil {

    public static boolean isDebugMode(){
        int dispatchDebugMode = DispatcherContext.getInstance().getConfigInt("Debug_Mode", 0);
        return dispatchDebugMode == 1;
    }

    public static String getTCPDebugIP(){
        String debugIPList = "";
        if(isDebugMode()){
            debugIPList = DispatcherContext.getInstance().getConfigString("IP_LIST_DEBUG", "");
        }
        return debugIPList;
    }

    public static String getHTTPDebugUrl(){
        String debugUrl = "";
        if(isDebugMode()){
            debugUrl = DispatcherContext.getInstance().getConfigString("DISPATCH_URL_DEBUG", "");
        }
        return debugUrl;
    }
}
