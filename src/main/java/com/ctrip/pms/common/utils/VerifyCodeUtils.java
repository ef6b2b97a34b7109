/*
 * Checks only that a verification code field is not blank after trimming. When it is blank, it
 * shows isNullTip as a toast and returns false.
 */
package com.ctrip.pms.common.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

public class VerifyCodeUtils {

    public static boolean checkAuthCode(Context context, EditText et, String isNullTip, String isErrorTip) {
        boolean result = true;
        String text = et.getText().toString();
        if (null == text || text.trim().isEmpty()) {
            Toast.makeText(context, isNullTip, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
}
