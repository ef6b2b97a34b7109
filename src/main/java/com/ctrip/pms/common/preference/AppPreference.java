/*
 * Gives static get and put methods over a single SharedPreferences file, each pairing one key with
 * a typed value through SharedPreferencesUtils. Login state rests on the stored cookie: isLogin
 * checks that it is non-null, and both exit and logout clear it. logout also sends the old cookie
 * to LoginApi.logoff on a background thread. Several "is" methods also write: the introduce check
 * and the two order-handling tip checks return true once and record that they did, so later calls
 * return false. Defaults for unset keys differ per key: null, "", "0", "Pms", false or 0.
 */
package com.ctrip.pms.common.preference;

import android.app.Activity;
import android.content.Context;

import com.ctrip.pms.common.api.LoginApi;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.PackageUtils;
import com.ctrip.pms.common.utils.SharedPreferencesUtils;

import java.util.Date;

public class AppPreference {
    /**
     * This name is protected, so code outside this class can open the same file.
     */
    protected static final String PREFERENCE_NAME = "user_preference";
    private final static String KEY_ACCOUNT = "account";
    /**
     * The value is stored exactly as given; getPassword returns null when it was never set.
     */
    private final static String KEY_PASSWORD = "Password";
    private final static String KEY_COOKIE = "cookie";
    private final static String KEY_USER_NAME = "UserName";
    private final static String KEY_USER_ID = "UserId";
    private final static String KEY_LOGIN_METHOD = "login_method";
    private final static String KEY_PUSHID = "pushid";
    private final static String KEY_HOTEL_ID = "HotelId";
    private final static String KEY_HOTEL_NAME = "HotelName";
    private final static String KEY_INTRODUCE_VERSION = "introduce_version";
    private final static String KEY_CALL_INFO_LAST_UPDATE_TIME = "CallInfoLastUpdateTime";
// 订单处理需要用到
    private final static String KEY_IS_SHOW_TIPS_ORDERHANDING_EDIT = "isShowTips4OrderHnadingEdit";
    private final static String KEY_IS_SHOW_TIPS_ORDERHANDING_VIEW = "isShowTips4OrderHnadingVIEW";

    private static final boolean NEED_INTRODUCE = true;

    public static void setAccount(Context context, String account) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_ACCOUNT, account);
    }

    public static String getAccount(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_ACCOUNT, null);
    }

    public static void setPassword(Context context, String password) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_PASSWORD, password);
    }

    public static String getPassword(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_PASSWORD, null);
    }

    public static void setCookie(Context context, String cookie) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_COOKIE, cookie);
    }

    public static String getCookie(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_COOKIE, null);
    }

    public static String getUserId(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_USER_ID, userId);
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_USER_NAME, userName);
    }

    public static String getUserName(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_USER_NAME, null);
    }

    public static void setHotelId(Context context, String hotelId) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_HOTEL_ID, hotelId);
    }

    public static String getHotelId(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_HOTEL_ID, null);
    }

    public static void setHotelName(Context context, String hotelName) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_HOTEL_NAME, hotelName);
    }

    public static String getHotelName(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_HOTEL_NAME, null);
    }

    public static void setPushId(Context context, String pushId) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_PUSHID, pushId);
    }

    public static String getPushId(Context context) {
        // Unlike most string getters here, an unset push id reads as "" rather than null.
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_PUSHID, "");
    }

    /**
     * The two login-method setters write "Pms" or "1" under one key.
     */
    public static void setLoginMethodToPMS(Context context) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_LOGIN_METHOD, "Pms");
    }

    public static void setLoginMethodToEBooking(Context context) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_LOGIN_METHOD, "1");
    }

    /**
     * The default is "Pms", so an account that never chose a method reads as the PMS method.
     */
    public static String getLoginMethod(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, KEY_LOGIN_METHOD, "Pms");
    }

    /**
     * The user account string itself is the key, so each account keeps its own hotel id entry in
     * this file.
     */
    public static void setNowLoginHotelId(Context context, String userAccount, String hotelId) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, userAccount, hotelId);
    }

    public static String getNowLoginHotelId(Context context, String userAccount) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, userAccount, "");
    }

    /**
     * Auto-update is off until it is turned on explicitly.
     */
    public static boolean isOpenAutoUpdateApkFn(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFERENCE_NAME, "isOpenAutoUpdateApk", false);
    }

    public static void setAutoUpdateApkFn(Context context, boolean flag) {
        SharedPreferencesUtils.putBoolean(context, PREFERENCE_NAME, "isOpenAutoUpdateApk", flag);
    }

    public static void saveNewAppVersionCode(Context context, int versionCode) {
        SharedPreferencesUtils.putInt(context, PREFERENCE_NAME, "newAppInfo", versionCode);
    }

    public static int getNewAppVersionCode(Context context) {
        return SharedPreferencesUtils.getInt(context, PREFERENCE_NAME, "newAppInfo", 0);
    }

    /**
     * Compares the value DateUtils.getDayOfYear gives for today with the one saved by setCurDate.
     * Before any save the stored value is 0.
     */
    public static boolean isCurDate(Context context) {
        int curDate = SharedPreferencesUtils.getInt(context, PREFERENCE_NAME, "curDate", 0);
        int nowdate = DateUtils.getDayOfYear(new Date());
        return curDate == nowdate;
    }

    public static void setCurDate(Context context) {
        int nowdate = DateUtils.getDayOfYear(new Date());
        SharedPreferencesUtils.putInt(context, PREFERENCE_NAME, "curDate", nowdate);
    }

    public static boolean isWCMRead(Context context) {
        return SharedPreferencesUtils.getBoolean(context, PREFERENCE_NAME, "wcm", false);
    }

    public static void setWCMRead(Context context) {
        SharedPreferencesUtils.putBoolean(context, PREFERENCE_NAME, "wcm", true);
    }

    /**
     * Any non-null cookie counts as logged in, including one that has already expired on the
     * server.
     */
    public static boolean isLogin(Context context) {
        return getCookie(context) != null;
    }
    public static void logout(final Activity activity, final String platform) {
        // The cookie is read first because it is set to null right after the thread starts, and
        // the thread needs the old value for the logoff call.
        final String cookie = getCookie(activity);
                // The network call runs off the calling thread; its result isn't awaited or
                // checked.
                new Thread() {
                    public void run() {
                        LoginApi.logoff(activity.getApplicationContext(), cookie, platform);

                    }

                }.start();
                // The local cookie is cleared at once, whatever the logoff request returns.
                setCookie(activity, null);
    }

    /**
     * Clears only the local cookie and makes no server call.
     */
    public static void exit(Context context) {
        setCookie(context, null);
    }

    /**
     * NEED_INTRODUCE is true, so the version check always runs.
     */
    public static boolean isNeedIntroduce(Context context) {
        if (!NEED_INTRODUCE) {
            return false;
        }
        String versionName = PackageUtils.getVersionName(context);
        String preVersionName = SharedPreferencesUtils.getString(context, PREFERENCE_NAME,
                KEY_INTRODUCE_VERSION, null);
        // A first launch (null) or a changed version returns true and stores the current name. For
        // example, with "2.0" stored and "2.1" installed, the first call returns true and the next
        // returns false.
        if (preVersionName == null || !preVersionName.equals(versionName)) {
            SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_INTRODUCE_VERSION,
                    versionName);
            return true;
        }

        return false;
    }

    /**
     * Returns true only on the first call for this key, because it sets the flag to true before
     * returning.
     */
    public static boolean isShowTips4OrderHandingEdit(Context context) {
        boolean isShow = SharedPreferencesUtils.getBoolean(context, PREFERENCE_NAME, KEY_IS_SHOW_TIPS_ORDERHANDING_EDIT, false);
        if (!isShow) {
            SharedPreferencesUtils.putBoolean(context, PREFERENCE_NAME, KEY_IS_SHOW_TIPS_ORDERHANDING_EDIT, true);
            return true;
        }
        return false;
    }

    public static boolean isShowTips4OrderHandingView(Context context) {
        boolean isShow = SharedPreferencesUtils.getBoolean(context, PREFERENCE_NAME, KEY_IS_SHOW_TIPS_ORDERHANDING_VIEW, false);
        if (!isShow) {
            SharedPreferencesUtils.putBoolean(context, PREFERENCE_NAME, KEY_IS_SHOW_TIPS_ORDERHANDING_VIEW, true);
            return true;
        }
        return false;
    }

    /**
     * The time is kept as an opaque string, and the getter returns null until it is set.
     */
    public static void setCallInfoLastUpdateTime(Context context, String updateTime) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, KEY_CALL_INFO_LAST_UPDATE_TIME,
                updateTime);
    }

    public static String getCallInfoLastUpdateTime(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME,
                KEY_CALL_INFO_LAST_UPDATE_TIME, null);
    }

    public static void setToken(Context context, String token) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, "token", token);
    }

    public static String getToken(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, "token", null);
    }

    public static void setWechatMessageFilterDate(Context context,String filterDate) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME,"wechat_filter_date", filterDate);
    }
    public static String getWechatMessageFilterDate(Context context) {
        // Both WeChat filter getters default to the string "0".
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, "wechat_filter_date", "0");
    }

    public static void setWechatMessageFilterState(Context context,String filterState) {
        SharedPreferencesUtils.putString(context, PREFERENCE_NAME, "wechat_filter_state", filterState);
    }
    public static String getWechatMessageFilterState(Context context) {
        return SharedPreferencesUtils.getString(context, PREFERENCE_NAME, "wechat_filter_state", "0");
    }

}
