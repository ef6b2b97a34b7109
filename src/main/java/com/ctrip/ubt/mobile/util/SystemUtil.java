package com.ctrip.ubt.mobile.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.List;

public class SystemUtil {
    // TAG.
    private static final String LOG_TAG = "UBTMobileAgent-" + SystemUtil.class.getSimpleName();

    private SystemUtil() {
    }

    /**
     * Get mobile system name and version.
     *
     * @return string
     */
    public static String getSystemName() {
        return "android" + android.os.Build.VERSION.SDK;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static Location getGPSLocation(Context context) {
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ret = null;
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String providerName = mgr.getBestProvider(criteria, true);
        if (providerName != null) {
            // last know position
            ret = mgr.getLastKnownLocation(providerName);
        }

        return ret;
    }

    public static String getStackTrace(Throwable t) {
        String stackStr = "";
        try {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer, true);
            t.printStackTrace(pw);
            pw.flush();
            writer.flush();
            stackStr = writer.toString();
        } catch (Throwable ex) {
            LogCatUtil.e(LOG_TAG, "getCUPJiffies Exception: " + ex.getMessage());
        }
        return stackStr;
    }

    /**
     * Judge whether does application entered background.
     *
     * @param context Context
     * @return True if does application entering background else false.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Judge whether or not current application is top of activity.
     *
     * @param context Context
     * @return boolean true is top false is not.
     */
    public static boolean isTopActivity(final Context context) {
        boolean isTheTop = false;
        String packageName = context.getApplicationContext().getPackageName();
        LogCatUtil.d(LOG_TAG, "app package name is: " + packageName);

        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return isTheTop;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A foreground process of this package means the app is on top.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                isTheTop = true;
                break;
            }
        }
        return isTheTop;
    }
    /**
     * Get total CPU runtime jiffies.
     *
     * @return Return total jiffies of CPU runtime.
     */
    public static long getCUPJiffies() {
        long cpuJiffies = 0;
        RandomAccessFile procStatFile = null;
        try {
            // Read total jiffies of CPU runtime from /proc/stat.
            procStatFile = new RandomAccessFile("/proc/stat", "r");
            String Line = procStatFile.readLine();
            String[] CPUInfo = Line.split(" ");
            if (CPUInfo != null && CPUInfo.length > 0) {
                for (int loop = 1; loop < CPUInfo.length; loop++) {
                    long jiffie = 0;
                    try {
                        jiffie = Long.parseLong(CPUInfo[loop]);
                    } catch (NumberFormatException ex) {
                        LogCatUtil.e(LOG_TAG, "getCUPJiffies: " + ex.getMessage());
                    }
                    cpuJiffies += jiffie;
                }
            }

        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "getCUPJiffies Exception: " + t.getMessage());
        } finally {
            if (procStatFile != null) {
                try {
                    procStatFile.close();
                } catch (IOException ex) {
                }
            }
        }

        return cpuJiffies;
    }

    /**
     * Get current process CPU runtime jiffies.
     *
     * @param proccessId System process id
     * @return Current process CPU runtime jiffies.
     */
    public static long getProcessJiffies(int proccessId) {
        long proccessJiffies = 0;
        RandomAccessFile procStatFile = null;
        try {
            // View current process CPU runtime from /proc/$proccess-id$/stat
            procStatFile = new RandomAccessFile("/proc/" + proccessId + "/stat", "r");
            String Line = procStatFile.readLine();
            String[] stat = Line.split(" ");
            // utime stime cutime cstime
            if (stat != null && stat.length > 16) {
                for (int loop = 13; loop < 17; loop++) {
                    long jiffie = 0;
                    try {
                        jiffie = Long.parseLong(stat[loop]);
                    } catch (NumberFormatException ex) {
                        LogCatUtil.e(LOG_TAG, "getProcessJiffies: " + ex.getMessage());
                    }
                    proccessJiffies += jiffie;
                }
            }

        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "getProcessJiffies Exception: " + t.getMessage());
        } finally {
            if (procStatFile != null) {
                try {
                    procStatFile.close();
                } catch (IOException ex) {
                }
            }
        }

        return proccessJiffies;
    }
    /**
     * Get application usage heap memory.<br />
     * If total heap memory size is 100,000 but used 81,000, so the return value is 0.81.
     *
     * @return Return heap memory usage.
     */
    public static float getAPPMemoryUsage() {
        float memoryUsage = 0.0f;
        try {
            Runtime runtimeInfo = Runtime.getRuntime();
            long freeSize = runtimeInfo.totalMemory() - runtimeInfo.freeMemory();
            long totalSize = runtimeInfo.totalMemory();
            memoryUsage = (float) freeSize / totalSize;
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "getAPPUsedMemory Exception: " + t.getMessage());
        }

        return memoryUsage;
    }

}
