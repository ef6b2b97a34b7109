/*
 * Singleton entry point that initializes shared helpers once with the application context, then
 * starts a manual or automatic update for a given URL. init must run first, because manualUpdate
 * and autoUpdate assert the inited flag.
 */
package com.qihoo.updatesdk.lib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.qihoo.core.ContextHolder;
import com.qihoo.event.ListenerRegistry;
import com.qihoo.util.AppEnvironment;
import com.qihoo.util.DebugLog;
import com.qihoo.updatesdk.ui.StyleHelper;

public class UpdataHelper {

    private static UpdataHelper mInstance = new UpdataHelper();

    private boolean inited = false;
    private Context mAppContext;

    /**
     * 获取单例对象
     */
    public static UpdataHelper getInstance() {
        return mInstance;
    }

    public void init(Context context, int color) {
        // Repeated calls are ignored, even when they pass a different color.
        if (!inited) {
            DebugLog.log("");
            inited = true;
            // Only the application context is kept, so the singleton holds no reference to an
            // activity.
            mAppContext = context.getApplicationContext();
            AppEnvironment.init(context.getApplicationContext());
            DebugLog.init(context.getApplicationContext());
            ContextHolder.getInstance().init(mAppContext);
            ListenerRegistry.getInstance().register(ContextHolder.getInstance());
            ListenerRegistry.getInstance().register(new PackageEventListener(mAppContext.getPackageName()));
            int themeColor = color;
            // A color of -1 selects the default theme color #0A93DB.
            if (color == -1) {
                themeColor = Color.parseColor("#0A93DB");
            }

            StyleHelper.getInstance().init(mAppContext, themeColor);
        }
    }

    public void setDebugMode(boolean isDebug) {
        DebugLog.setEnabled(isDebug);
    }

    /**
     * 手动检查更新
     *
     * @param url 更新地址
     */
    public void manualUpdate(String url) {
        DebugLog.assertInitialized(inited);
        DebugLog.log("");
        // A null or empty url does nothing after the log call.
        if (!TextUtils.isEmpty(url))
            UpdateTipDialogActivity.show(mAppContext, url);
    }

    /**
     * 自动更新
     */
    public void autoUpdate(String url) {
        DebugLog.assertInitialized(inited);
        DebugLog.log("");
        // As in manualUpdate, a null or empty url starts nothing.
        if (!TextUtils.isEmpty(url))
            UpdateLauncher.getInstance().launch(mAppContext, url);
    }

}
