/*
 * Installs a process-wide handler for uncaught exceptions that logs the error with the package
 * name and then passes it on unchanged.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.util.Log;

/**
 * 全局错误捕获,记录后交给之前的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    /**
     * Makes init run once; a second call keeps the first context and handler.
     */
    private boolean isInit = false;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        mContext = context;
        // The previous handler is captured before installing this one; reversing the steps would
        // make this handler delegate to itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException:" + mContext.getPackageName(), ex);
        // Delegation keeps the platform's normal crash behaviour; with no earlier handler only the
        // log entry is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
