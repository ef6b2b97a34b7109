/*
 * Single entry point to JPush for setting the device alias and turning push delivery on or off.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名与开关
 */
public class JpushUtils {

    private static JpushUtils jpushUtils;
    private Context mContext;
    private int sequence = 0;

    private JpushUtils(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public static JpushUtils getInstall(Context context) {
        if (jpushUtils == null) {
            jpushUtils = new JpushUtils(context);
        }
        return jpushUtils;
    }

    public void setAlias(String alias) {
        // Each alias call is sent with a new sequence number, 1 for the first call, 2 for the
        // next, and so on.
        sequence++;
        JPushInterface.setAlias(mContext, sequence, alias);
    }

    public void setCanPush(boolean canPush) {
        if (canPush) {
            JPushInterface.resumePush(mContext);
        } else {
            JPushInterface.stopPush(mContext);
        }
    }
}
