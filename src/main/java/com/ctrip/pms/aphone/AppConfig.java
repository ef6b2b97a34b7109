/*
 * Reads the install channel from the app's manifest meta-data, strips its CHANNEL_ prefix and
 * left-pads a one-character result to two characters.
 */
package com.ctrip.pms.aphone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppConfig {
    public static String getChannelName(Context context){
        String channelName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("BaiduMobAd_CHANNEL");
            // For example "CHANNEL_7" becomes "7" here and "07" below.
            channelName = channelName.replace("CHANNEL_","");
        } catch (PackageManager.NameNotFoundException e) {
            // Here channelName stays null, and the length check below skips it, so null is
            // returned.
            e.printStackTrace();
        }
        // pad a single-character channel name with a leading zero
        if(!TextUtils.isEmpty(channelName) && channelName.length() == 1){
            channelName = "0" + channelName;
        }

        return channelName;
    }
}
