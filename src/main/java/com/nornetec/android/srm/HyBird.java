/*
 * Serves the web page's JavaScript through Crosswalk @JavascriptInterface methods, each taking a
 * JSON string plus a callback id, parsing it with org.json and acting on the hosting activity.
 * login and logout keep session state in shared preferences under "userInfo", "jpush_alias_key"
 * and "is_logined" and turn JpushUtils push on or off. setNotificationSetting records its choice
 * under "open_jpush". The other methods open activities, dial, text, show a map chooser, beep,
 * vibrate or log. Parse and number errors are caught and printed, so a bad payload stops the
 * method at the failing step.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nornetec.android.srm.utils.ActivityManager;
import com.nornetec.android.srm.utils.JavascriptCallback;
import com.nornetec.android.srm.utils.JpushUtils;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.SharepreferenceManager;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class HyBird {
    /**
     * Activity that every bridge call uses as context for preferences, intents, system services
     * and finish().
     */
    private Activity mActivity;
    /**
     * Static, so results from every HyBird instance go to this one shared callback.
     */
    public static JavascriptCallback mJavascriptCallback = new JavascriptCallback();

    public HyBird(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 登录后调用js桥接函数
     * 需要传递相关信息，比如
     * {
     * "responseData": {
     * "hy_token": "XXXXXXX",
     * "u_openId": "XXXXXXXX",
     * "entityOf": "HY or QHH or ALL",
     * "phone": "XXXXXXXXXXX"
     * }
     * "jpushKey": "XXX-XXX-XXX"
     * },
     */
    @JavascriptInterface
    public void login(String option, String callbackId) {
        try {
            LogTools.printJsCallAndroid("login");
            // The raw option text is saved before parsing, so it is kept even when the JSON later
            // fails to parse.
            SharepreferenceManager.setString(mActivity, "userInfo", option);
            JSONObject json = new JSONObject(option);
            // getString throws if "jpushKey" is absent, and then is_logined is never set to true.
            String jpushKey = json.getString("jpushKey");
            if (!TextUtils.isEmpty(jpushKey)) {
                // Dashes become underscores before the alias is stored and applied, e.g.
                // "abc-def-1" becomes "abc_def_1".
                jpushKey = jpushKey.replace("-", "_");
                SharepreferenceManager.setString(mActivity, "jpush_alias_key", jpushKey);
                JpushUtils.getInstall(mActivity).setAlias(jpushKey);
            }

            SharepreferenceManager.setBoolean(mActivity, "is_logined", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前用户退出后调用
     */
    @JavascriptInterface
    public void logout(String option, String callbackId) {

        LogTools.printJsCallAndroid("logout:" + option);
        // Push is switched off first, then the three login keys are cleared, which undoes what
        // login wrote.
        JpushUtils.getInstall(mActivity).setCanPush(false);
        SharepreferenceManager.setString(mActivity, "userInfo", "");
        SharepreferenceManager.setString(mActivity, "jpush_alias_key", "");
        SharepreferenceManager.setBoolean(mActivity, "is_logined", false);
    }

    /**
     * 开启和关闭消息推送
     * {
     * "value":"yes/no"
     * }
     */
    @JavascriptInterface
    public void setNotificationSetting(String value, String callbackId) {
        try {
            LogTools.printJsCallAndroid("setNotificationSetting:" + value);
            JSONObject json = new JSONObject(value);
            String setting = json.getString("value");
            // Only the exact lowercase "yes" enables push; "no", "YES" or any other text disables
            // it.
            if ("yes".equals(setting)) {
                JpushUtils.getInstall(mActivity).setCanPush(true);
            } else {
                JpushUtils.getInstall(mActivity).setCanPush(false);
            }
            // The raw setting is stored even when it is neither "yes" nor "no".
            SharepreferenceManager.setString(mActivity, "open_jpush", setting);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 播放系统声音
     * {
     * "pattern":83
     * }
     */
    @JavascriptInterface
    public void beep(String times, String callbackId) {
        try {
            LogTools.printJsCallAndroid("beep声音提示:" + times);
            JSONObject json = new JSONObject(times);
            String pattern = json.getString("pattern");
            if (!TextUtils.isEmpty(pattern)) {
                // A non-numeric pattern throws NumberFormatException here and nothing plays.
                long count = Long.valueOf(pattern);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(mActivity, soundUri);
                // play() is called count times on the same Ringtone, e.g. "3" calls it three
                // times; "0" or a negative count never plays.
                for (long i = 0; i < count; i++) {
                    r.play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * {
     * "pattern":"83"
     * }
     */
    @JavascriptInterface
    public void vibrate(String count, String callbackId) {
        try {
            LogTools.printJsCallAndroid("vibrate:" + count);
            JSONObject json = new JSONObject(count);
            String pattern = json.getString("pattern");
            if (!TextUtils.isEmpty(pattern)) {
                long mis = Long.valueOf(pattern);
                // Zero falls back to 500 ms; any other value is used as milliseconds, e.g. "83"
                // vibrates for 83 ms.
                if (mis == 0L) {
                    mis = 500;
                }

                Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(mis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 跳到新打开的界面
     * 需要传递要打开的界面相对路程径
     * {
     *      "url":"balance/balance_list.html",
     *      "statusBarColor": "#ffffff"，//（选）控制系统顶部栏背景色
     *      "showNaviBar": "yes" ,//（选）如果no则隐藏自定义导航栏
     *      "naviBarTitle":"今日行程"//（选）自定义导航栏的标题
     * }
     */
    @JavascriptInterface
    public void openWebView(String url, String callbackId) {
        try {
            LogTools.printJsCallAndroid("openWebView:" + url);
            JSONObject json=new JSONObject(url);

         // "url" is required; if it is missing, getString throws and nothing is opened.
         String tempUrl = json.getString("url");
            String statusBarColor="";
            String showNaviBar="";
            String  naviBarTitle="";
            // Optional keys are read only when their name appears in the raw text, otherwise they
            // stay empty strings.
            if (url.contains("statusBarColor")) {
                statusBarColor=json.getString("statusBarColor");
            }
            if (url.contains("showNaviBar")) {
                showNaviBar=json.getString("showNaviBar");
            }
            if (url.contains("naviBarTitle")) {
                naviBarTitle=json.getString("naviBarTitle");
            }

            // Handles an "other:" prefix: everything after the first colon is used as-is, without
            // the base URL, and no status bar color is passed.
            if (tempUrl.startsWith("other:")) {
                tempUrl = tempUrl.substring(tempUrl.indexOf(":") + 1);

                Intent intent=null;
                // Matched on the lowercased suffix, so "other:files/a.XLSX" opens
                // ReadExcelActivity with "files/a.XLSX"; anything not ending in xls, xlsx, doc or
                // docx goes to WebActivity.
                if(tempUrl.toLowerCase().endsWith("xlsx")||tempUrl.toLowerCase().endsWith("xls")){
                    intent = new Intent(mActivity, ReadExcelActivity.class);
                }else if (tempUrl.toLowerCase().endsWith("doc")||tempUrl.toLowerCase().endsWith("docx")) {
                    intent = new Intent(mActivity, ReadWordActivity.class);
                }else {
                    intent = new Intent(mActivity, WebActivity.class);
                }
                intent.putExtra("url", tempUrl);
                intent.putExtra("showNaviBar", showNaviBar);
                intent.putExtra("naviBarTitle", naviBarTitle);
                mActivity.startActivity(intent);
                // Passing 0, 0 turns off the open animation.
                mActivity.overridePendingTransition(0, 0);
                return;
            }

            Intent intent = new Intent(mActivity, WebActivity.class);

            if (tempUrl.endsWith("login.html")) {
                // If the newest cached activity is a WebActivity already on login.html, the call
                // returns without doing anything.
                if (ActivityManager.getCacheActivity().size() > 0) {
                    Activity activityTemp = ActivityManager.getCacheActivity().get(ActivityManager.getCacheActivity().size() - 1);
                    if (activityTemp != null && activityTemp instanceof WebActivity) {
                        if (((WebActivity) activityTemp).getUrl().endsWith("login.html")) {
                            return;
                        }
                    }
                }

                // The login branch sends the "com.nornetec.srm.logout" local broadcast and then
                // finishes this activity.
                intent.putExtra("isCanBack", false);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
                Intent intentFilter = new Intent("com.nornetec.srm.logout");
                localBroadcastManager.sendBroadcast(intentFilter);

                mActivity.finish();
            } else {
                // Relative paths are prefixed with QTools.getBaseUrl, e.g.
                // "balance/balance_list.html" is appended to that base.
                intent.putExtra("url", QTools.getBaseUrl(mActivity) + tempUrl);
                intent.putExtra("statusBarColor", statusBarColor);
                intent.putExtra("showNaviBar", showNaviBar);
                intent.putExtra("naviBarTitle", naviBarTitle);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
                // cleanOther is called only after the new activity has started.
                ActivityManager.cleanOther(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭WebView
     * 当backToRoot为yes时需要返回到home模块
     * {
     * "backToRoot":"yes/no"
     * }
     */
    @JavascriptInterface
    public void closeWebView(String backToRoot, String callbackId) {
        try {
            LogTools.printJsCallAndroid("closeWebView:" + backToRoot);
            JSONObject json = new JSONObject(backToRoot);
            String temp = json.getString("backToRoot");
            if ("yes".equals(temp)) {
                // For "yes", cleanOther runs, then QTools.openBoot, and then the finish below.
                ActivityManager.cleanOther(mActivity);
                QTools.openBoot(mActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so this activity finishes even when the JSON is invalid or "backToRoot"
        // is missing.
        mActivity.finish();

    }

    /**
     * {
     * “phoneNumber”:XXXXXX
     * }
     */
    @JavascriptInterface
    public void makePhoneCall(String phoneNumber, String callbackId) {
        try {
            LogTools.printJsCallAndroid("makePhoneCall:" + phoneNumber);
            JSONObject json = new JSONObject(phoneNumber);
            String temp = json.getString("phoneNumber");

            if (!TextUtils.isEmpty(temp)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intentCall = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + temp));
                mActivity.startActivity(intentCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * {
     * “phoneNumber”:XXXXXX
     * }
     */
    @JavascriptInterface
    public void sendSNS(String phoneNumber, String callbackId) {
        try {
            LogTools.printJsCallAndroid("sendSNS:" + phoneNumber);
            JSONObject json = new JSONObject(phoneNumber);
            String temp = json.getString("phoneNumber");

            if (!TextUtils.isEmpty(temp)) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + temp));
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要传递地图坐标以及详细地址
     * {
     * "address":xxx,
     * "baiduPoint": "lat,lng",
     * "googlePoint": "lat,lng",
     * "sogouPoint": "lat,lng"
     * }
     */
    @JavascriptInterface
    public void jumpMapApp(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("jumpMapApp:" + params);
            JSONObject json = new JSONObject(params);
            // All four keys are required; if any is missing, getString throws and no dialog is
            // shown.
            String address = json.getString("address");
            String baiduPoint = json.getString("baiduPoint");
            String googlePoint = json.getString("googlePoint");
            String sogouPoint = json.getString("sogouPoint");

            QTools.showMapAppsDialog(mActivity, address, baiduPoint, googlePoint, sogouPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前位置
     */

    @JavascriptInterface
    public void getCurrentPosition(String params, String callbackId) {
        // params is only logged; the request goes to the application's location helper.
        LogTools.printJsCallAndroid("getCurrentPosition:" + params);
        com.ctrip.pms.aphone.MyApplication.getLocationHelper().getCurrentPosition();
    }


    /**
     * Reads "result" from the page and passes it to the shared static callback.
     */
    @JavascriptInterface
    public void onJsResult(String params, String callbackId) {
        try {
            LogTools.printJsCallAndroid("onJsResult:" + params);
            JSONObject json = new JSONObject(params);
            String value = json.getString("result");
            mJavascriptCallback.onReceiveValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards the page's "logs" text to LogTools.printH5, without the bridge-call log line the
     * other methods write.
     */
    @JavascriptInterface
    public void printLogs(String params, String callbackId) {
        try {
            JSONObject json = new JSONObject(params);
            String value = json.getString("logs");
            LogTools.printH5(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
