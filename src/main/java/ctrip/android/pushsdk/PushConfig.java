/*
 * Reads and writes the push client's settings: server address and port, the acid identifier and a
 * logging switch. All values live in one SharedPreferences file opened in multi-process mode, so a
 * change made in another process is picked up on the next read. Setters write synchronously with
 * commit and do nothing when the context is null.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Push配置，保存在多进程共享的SharedPreferences中。context为空时返回默认值。
 */
final class PushConfig {

    private static final String PREF_NAME = "ctrip_push_config";
    private static final String KEY_SERVER_IP = "server_ip";
    private static final String KEY_SERVER_PORT = "server_port";
    private static final String KEY_ACID = "acid";
    private static final String KEY_ENABLE_LOG = "enable_log";
    private static final String CTRIP_PACKAGE = "ctrip.android.view";

    private PushConfig() {
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * 本App的appID，携程主App为"1"
     */
    static String getAppID(Context context) {
        // The context is not consulted; the result is always "1".
        return "1";
    }

    static boolean isCtripApp(Context context) {
        // Compares the running package name with CTRIP_PACKAGE; a null context counts as a
        // different app.
        return context != null && CTRIP_PACKAGE.equals(context.getPackageName());
    }

    static boolean getEnableLog(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Logging is off by default, including when there is no context.
        return sp != null && sp.getBoolean(KEY_ENABLE_LOG, false);
    }

    static void setEnableLog(Context context, boolean enable) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) {
            sp.edit().putBoolean(KEY_ENABLE_LOG, enable).commit();
        }
    }

    static String getServerIP(Context context) {
        SharedPreferences sp = getPrefs(context);
        return sp == null ? null : sp.getString(KEY_SERVER_IP, null);
    }

    static void setServerIP(Context context, String ip) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) {
            sp.edit().putString(KEY_SERVER_IP, ip).commit();
        }
    }

    static int getServerPort(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Port 80 is used both when nothing is stored and when the context is null.
        return sp == null ? 80 : sp.getInt(KEY_SERVER_PORT, 80);
    }

    static void setServerPort(Context context, int port) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) {
            sp.edit().putInt(KEY_SERVER_PORT, port).commit();
        }
    }

    static String getACID(Context context) {
        SharedPreferences sp = getPrefs(context);
        // null means no acid has been stored yet.
        return sp == null ? null : sp.getString(KEY_ACID, null);
    }

    static void setACID(Context context, String acid) {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) {
            sp.edit().putString(KEY_ACID, acid).commit();
        }
    }

    static String getPushFolder() {
        // The folder sits directly under external storage and is created, with any missing
        // parents, only when absent; the absolute path is returned either way.
        File folder = new File(Environment.getExternalStorageDirectory(), "ctrip_push");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
