/*
 * Sends debug text to an ILogManager and adds a month-day time stamp to each message. print is the
 * single sink, and it does nothing while iLogManager is null, so messages only go out after other
 * code assigns a manager. The category helpers check a shared static flag, add a label in front of
 * the text, and then call print. The settings screen flips those flags at runtime. getDeviceInfo
 * builds a multi-line report of app versions, screen and network state, and Build fields, which
 * printDeviceConfig sends through the same path.
 */
package com.nornetec.android.srm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.nornetec.android.srm.utils.QTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTools {

    /**
     * Mutable static switches shared across the app and read on every helper call.
     * ServerUrlSetActivity loads them from DataStore and updates them when its switches change.
     */
    public static boolean isNetPrint = false;
    public static boolean isWebViewPrint = false;
    public static boolean isJSPrint = false;
    /**
     * Null means not connected: print drops every message. ServerUrlSetActivity also uses a
     * non-null value as its "already connected" test.
     */
    public static ILogManager iLogManager = null;

    public static void print(String msg) {
        if (iLogManager != null) {

            // A formatter is created per call, so no instance is shared between threads. The
            // pattern has no year, giving stamps like "03-07 14:05:09".
            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
            String time = df.format(new Date());

            Log logMsg = new Log(msg, time);
            // sendLog is declared to throw RemoteException. On failure the stack trace is printed
            // and the message is lost; callers are never told.
            try {
                iLogManager.sendLog(logMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printNetRequest(String msg) {
        if (isNetPrint) {
            print("网络请求 : " + msg);
        }
    }

    public static void printWebView(String msg) {
        if (isWebViewPrint) {
            print("WebView相关 : " + msg);
        }
    }

    public static void printJsCallAndroid(String msg) {
        // One flag, isJSPrint, controls all three JS-related helpers: JS-to-Android, Android-to-JS
        // and H5 output.
        if (isJSPrint) {
            print("js调Android : " + msg);
        }
    }

    public static void printAndroidCallJs(String msg) {
        if (isJSPrint) {
            print("Android调js : " + msg);
        }
    }

    public static void printH5(String msg) {
        if (isJSPrint) {
            print("H5日志输出 : " + msg);
        }
    }

    public static void printDeviceConfig(Context context) {
        // The leading newline starts the report on its own line under the time stamp.
        print("\n配置信息:" + getDeviceInfo(context));
    }



    public static String getDeviceInfo(Context context) {
        // Blank lines split the report into groups: app and module versions, then screen and
        // network, then raw Build fields. The version getters return "" when the package lookup
        // fails, so the report is still built.
        StringBuffer sb = new StringBuffer();
        sb.append("\nVersionCode(升级壳版本号)：" + getVersionCode(context));
        sb.append("\nVersionName(展示壳版本号)：" + getVersionName(context));
        sb.append("\n资源包版本=" + QTools.getModuleVersion(context) + "\n");

        sb.append("\n手机制造商：" + Build.PRODUCT);
        sb.append("\n系统版本=" + Build.VERSION.RELEASE + "\n");

        sb.append("\n分辨率=" + QTools.getScreenWidth(context) + "x" + QTools.getScreenHeight(context) + " dpi" + QTools.getDpi(context));
        sb.append("\n是否wifi：" + QTools.isWifiState(context));
        sb.append("\n设备ID：" + QTools.getDeviceId(context) + "\n");

        sb.append("\n主板：" + Build.BOARD);
        sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
        sb.append("\n系统定制商：" + Build.BRAND);
        sb.append("\ncpu指令集：" + Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + Build.CPU_ABI2);
        sb.append("\n设置参数：" + Build.DEVICE);
        sb.append("\n显示屏参数：" + Build.DISPLAY);
        sb.append("\n无线电固件版本：" + Build.getRadioVersion());
        sb.append("\n硬件识别码：" + Build.FINGERPRINT);
        sb.append("\n硬件名称：" + Build.HARDWARE);
        sb.append("\nHOST:" + Build.HOST);
        sb.append("\n修订版本列表：" + Build.ID);
        sb.append("\n硬件制造商：" + Build.MANUFACTURER);
        sb.append("\n版本：" + Build.MODEL);
        sb.append("\n硬件序列号：" + Build.SERIAL);
        sb.append("\n描述Build的标签：" + Build.TAGS);
        sb.append("\nTIME:" + Build.TIME); //时间（long）
        sb.append("\nbuilder类型：" + Build.TYPE);
        sb.append("\nUSER:" + Build.USER);
        return sb.toString();
    }



    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Concatenating with "" turns the int into text, e.g. 12 becomes "12". The value stays
            // "" if the package name cannot be found.
            versionCode =packageInfo.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName="";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName =packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }




}
