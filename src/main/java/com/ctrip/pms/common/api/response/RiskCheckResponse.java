/*
 * Risk check response giving whether to show a captcha, a result code, and a Base64 captcha image
 * that getCaptchaImage turns into a Bitmap.
 */
package com.ctrip.pms.common.api.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * 风险验证-返回数据
 */
public class RiskCheckResponse extends BaseResponse {

    /**
     * Result codes are strings, so CheckResult should be compared with equals, not parsed as a
     * number.
     */
    public static final String RESULT_NA        = "0";
    public static final String RESULT_PASS      = "10";
    public static final String RESULT_4_CHARS   = "255";
    public static final String RESULT_6_CHARS   = "256";
    public static final String RESULT_FORBIDDEN = "295";

    public boolean Display;                                 // 是否显示验证码

    public String  CheckResult;                             // 验证结果

    public String  CaptchaID;                               // 图片ID

    public String  CaptchaImage;                            // 验证码图片base64

    /**
     * Returns null when the image string is null or empty, when Base64 decoding throws, or when
     * BitmapFactory cannot decode the bytes.
     */
    public Bitmap getCaptchaImage() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(CaptchaImage)) {
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(CaptchaImage, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception ex) {
                // The failure is only printed, so callers must still handle a null bitmap.
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

}
