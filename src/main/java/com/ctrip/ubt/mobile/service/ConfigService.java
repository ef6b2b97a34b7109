/*
 * Keeps SDK settings in a SharedPreferences file and refreshes them from a remote endpoint on a
 * separate thread. startLoadConfig starts run, which only in the main process builds a request URL
 * carrying the stored revision, downloads and flattens the JSON reply with downConfig, and writes
 * every key with commit. The typed getters read those stored strings back and fall back to the
 * caller's default when a key is absent, blank or unparsable.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigService implements Runnable {

    private static final String LOG_TAG = "UBTMobileAgent-ConfigService";

    private SharedPreferences settings = null;

    private String config_update_url = null;

    private Thread loadConfigThread;

    public ConfigService(Context context, String configUrl) {

        if (null != context) {
            // Mode 4 is Context.MODE_MULTI_PROCESS, used above API level 9 so other processes see
            // the main process's writes; older levels use 0, MODE_PRIVATE. With a null context,
            // settings stay null: every read returns its default and every commit is skipped.
            settings = context.getSharedPreferences("ubt_settings", (Build.VERSION.SDK_INT > 9) ? 0x0004 : 0x0000);
        }

        config_update_url = configUrl;
        loadConfigThread = new Thread(this, "LoadConfig-Thread");
        // The thread is created once here and started by startLoadConfig.
        loadConfigThread.setPriority(Thread.MAX_PRIORITY);

    }

    public void commit(Map<String, String> map) {

        // All entries go through a single editor and are committed together.
        if (null == settings || null == map || map.isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();

    }

    public void commit(String key, String value) {
        // Blank keys and null values are ignored.
        if (null == key || key.trim().length() < 1 || null == value) {
            return;
        }

        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }

    }

    public void loadRemoteConfig() throws Throwable {

        StringBuilder configUrl = new StringBuilder(config_update_url);
        // A base URL without a trailing '?' gets '&'. For example, '.../config?app=1' with stored
        // rev 7 becomes '.../config?app=1&ver=2.2&rev=7&format=json'; with no stored rev, -1 is
        // sent.
        if (!config_update_url.endsWith("?")) {
            configUrl.append("&");
        }

        configUrl.append("ver=").append("2.2").append("&rev=")
                .append(getStringProperty("rev", "-1")).append("&format=json");

        String url = configUrl.toString();

        Map<String, String> map = this.downConfig(url);
        LogCatUtil.d(LOG_TAG, "MainProcess: " + android.os.Process.myPid() + " loadRemoteConfig from " + url);

        // An empty or failed reply leaves the existing settings untouched.
        if (null == map || map.isEmpty()) {
            LogCatUtil.w(LOG_TAG, "MainProcess: " + android.os.Process.myPid()
                    + " loadRemoteConfig return empty.");
            return;
        }

        commit(map);

    }

    public String getStringProperty(String key, String defVal) {
        String value = defVal;

        try {
            if (null != settings) {
                value = settings.getString(key, defVal);
                // A blank stored string counts as missing, so a stored ' ' returns defVal.
                if (null == value || value.trim().length() < 1) {
                    value = defVal;
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return value;
    }

    public int getIntProperty(String key, int defVal) {
        int value = defVal;

        try {

            // A stored value such as 'abc' makes parseInt throw; the error is logged and defVal is
            // returned.
            value = Integer.parseInt(getStringProperty(key, String.valueOf(defVal)));

        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return value;
    }

    public long getLongProperty(String key, long defVal) {
        long value = defVal;

        try {

            value = Long.parseLong(getStringProperty(key, String.valueOf(defVal)));

        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }

        return value;
    }

    @Override
    public void run() {

        try {
            // Only the main process downloads config; other processes just read the shared
            // preferences.
            if (UBTMobileAgent.getInstance().isRunInMainProcess()) {
                loadRemoteConfig();
            }

        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
        }
    }

    public Map<String, String> downConfig(String url) throws Throwable {

        Map<String, String> map = null;

        String json = HttpDownUtil.download(url);

        if (json == null || json.trim().length() < 1) {
            LogCatUtil.w(LOG_TAG, String.format("http download config from %s return empty.", url));
            return map;
        }

        JSONObject jsonObj = JSON.parseObject(json);
        JSONObject respStatus = jsonObj.getJSONObject("ResponseStatus");

        // The reply must have ResponseStatus.Ack equal to 'Success' and a non-blank Result string;
        // otherwise null is returned.
        if (null == respStatus || !"Success".equals(respStatus.getString("Ack"))) {
            return map;
        }

        String resultStr = jsonObj.getString("Result");
        if (null == resultStr || resultStr.trim().length() < 1) {
            return map;
        }

        Map<String, Object> resultJson = JSON.parseObject(resultStr);

        map = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : resultJson.entrySet()) {
            String key = entry.getKey();
            if (null == key || key.trim().length() < 1) {
                continue;
            }

            // The 'properties' object is flattened into its own keys. For example, Result {a:1,
            // properties:{b:2}} yields a='1' and b='2'. Null values become empty strings, and for
            // duplicate names the value put last is kept.
            if ("properties".equals(key)) {
                Map<String, Object> properties = JSON.parseObject(String.valueOf(entry.getValue()));
                for (Map.Entry<String, Object> entry2 : properties.entrySet()) {
                    String key2 = entry2.getKey();
                    if (null == key2 || key2.trim().length() < 1) {
                        continue;
                    }

                    map.put(key2, null == entry2.getValue() ? "" : String.valueOf(entry2.getValue()));

                }
            } else {
                map.put(key, null == entry.getValue() ? "" : String.valueOf(entry.getValue()));
            }

        }

        return map;
    }

    public void startLoadConfig() {
        // Starts the loader only while the thread is not currently running.
        if (!loadConfigThread.isAlive()) {
            loadConfigThread.start();
        }
    }

}
