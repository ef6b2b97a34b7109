package com.ctrip.ubt.mobile.util;

import android.util.Log;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;

public class LogCatUtil {

    private LogCatUtil() {
    }

    /**
     * This method will call log.i to write log.
     *
     * @param tag TAG
     * @param msg log content
     */
    public static void i(String tag, String msg) {
        if (!isProduction() && needDebugLog()) {
            Log.i(tag, msg);
        }
    }

    /**
     * This method will call log.d to write log.
     *
     * @param tag TAG
     * @param msg log content
     */
    public static void d(String tag, String msg) {
        if (!isProduction() && needDebugLog()) {
            Log.d(tag, msg);
        }
    }

    /**
     * This method will call log.w to write log.
     *
     * @param tag TAG
     * @param msg log content
     */
    public static void w(String tag, String msg) {
        if (!isProduction() && needDebugLog()) {
            Log.w(tag, msg);
        }
    }

    /**
     * This method will call log.e to write log.
     *
     * @param tag TAG
     * @param msg log content
     */
    public static void e(String tag, String msg) {
        if (!isProduction() && needDebugLog()) {
            Log.e(tag, msg);
        }
    }

    /**
     * This method will call log.e to write log.
     *
     * @param tag TAG
     * @param msg log content
     * @param tr  throwable
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (!isProduction() && needDebugLog()) {
            Log.e(tag, msg, tr);
        }
    }


    /**
     * if true, current environment is PRD
     *
     * @return true is PRD
     */
    static boolean isProduction() {
        return UBTInitiator.getInstance() != null && UBTInitiator.getInstance().getEnvironment() == Environment.PRD;
    }

    /**
     * If true, we will print debug log.
     *
     * @return true will print debug log
     */
    static boolean needDebugLog() {
        if (UBTInitiator.getInstance() == null) {
            return false;
        }
        return UBTInitiator.getInstance().getNeedDebugLog();
    }
}
