/*
 * Wraps the platform TelephonyManager to read the subscriber id, device id and line number, and
 * derives a carrier name from the subscriber id prefix. It also checks an 11-digit mobile number
 * typed into an EditText, showing a toast on failure.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class TelephonyUtils {

    private static final String CHINA_MOBILE = "中国移动";
    private static final String CHINA_UNICOM = "中国联通";
    private static final String CHINA_TELECOM = "中国电信";

    /**
     * 取得SubscriberId即唯一标识ＩＭＳＩ
     * 
     * @param context
     * @return
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This can return null, for example when no SIM is present; getProviderName checks for
        // that case.
        return telephonyManager.getSubscriberId();
    }

    /**
     * 取得设备号id
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;

    }

    /*
     * 根据IMSI取得运营商名称
     */
    public static String getProviderName(Context context) {

        // This stays empty for a null subscriber id and for any prefix not listed below.
        String ProvidersName = "";

        String IMSI = getSubscriberId(context);
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。

        if (IMSI == null) {
            ProvidersName = "";
        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            ProvidersName = CHINA_MOBILE;
        } else if (IMSI.startsWith("46001")) {
            ProvidersName = CHINA_UNICOM;
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = CHINA_TELECOM;
        }
        return ProvidersName;

    }

    public static boolean isMobileNO(String mobiles) {

        /**
         * 判断字符串是否是数字
         */
        Pattern pattern = Pattern.compile("[0-9]*");
        // The pattern accepts only digits, including the empty string, so the length test does the
        // rest. "13800000000" passes; "+8613800000000" and 10-digit strings fail. mobiles must be
        // non-null.
        boolean isNum = pattern.matcher(mobiles).matches();
        if (isNum && mobiles.length() == 11) {
            return true;
        }
        return false;
    }

    public static boolean checkMobileNo(Context context, EditText et, String isNullTip, String isErrorTip) {
        boolean result = false;
        String text = et.getText().toString();
        // Blank or whitespace-only input shows isNullTip. The result is true only when no toast is
        // shown.
        if (null == text || text.trim().isEmpty()) {
            Toast.makeText(context, isNullTip, Toast.LENGTH_SHORT).show();
        } else {
            // The untrimmed text is checked here, so leading or trailing spaces around a valid
            // number show isErrorTip.
            if (!isMobileNO(et.getText().toString())) {
                Toast.makeText(context, isErrorTip, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }

        }

        return result;
    }

    public static String getMobileNO(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = phoneMgr.getLine1Number();
        return phone;
    }
}
