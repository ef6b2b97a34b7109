/*
 * Checks static helpers under Robolectric, using a bare Application and the xhdpi qualifier. The
 * phone check accepts mobile, international, landline and extension forms, and rejects a wrong
 * prefix, a short number, letters, trailing characters and null. The AES test decrypts the
 * helper's output independently, which pins down the exact scheme the helper must use. The lunar
 * test maps Gregorian dates to month/day strings.
 */
package com.ctrip.pms.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class CommonUtilsTest {

    @Test
    public void isPhoneAcceptsMobilesAndLandlinesOnly() {
        assertTrue(MatcherUtil.isPhone("13812345678"));
        assertTrue(MatcherUtil.isPhone("+8618912345678"));
        assertTrue(MatcherUtil.isPhone("021-62345678"));
        assertTrue(MatcherUtil.isPhone("0571-8765432-123"));
        assertTrue(MatcherUtil.isPhone("400-820-6666"));
        // This has the same length as the first accepted number and differs only in the second
        // digit, so the prefix alone decides the result.
        assertFalse(MatcherUtil.isPhone("12812345678"));
        // Ten digits, one fewer than the first accepted number.
        assertFalse(MatcherUtil.isPhone("1381234567"));
        assertFalse(MatcherUtil.isPhone("abc"));
        // A trailing character makes the whole string fail, so a match has to cover the entire
        // input.
        assertFalse(MatcherUtil.isPhone("138-1234-5678x"));
        assertFalse(MatcherUtil.isPhone(null));
    }

    @Test
    public void aesEncryptRoundTripsWithPaddedKey() throws Exception {
        String key = "AES_KEY_PLACEHOLDER";
        String encrypted = AES256Cipher.aesEncrypt("front-desk 用户", key);
        assertNotEquals("front-desk 用户", encrypted);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Arrays.copyOf pads the UTF-8 key bytes with zeros up to 32, or cuts a longer key down to
        // 32, giving an AES-256 key. It is paired with a fixed IV of sixteen zero bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 32), "AES"),
                new IvParameterSpec(new byte[16]));
        // The helper's output is expected to be Base64 without line breaks.
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        assertEquals("front-desk 用户", new String(plain, "UTF-8"));
    }

    @Test
    public void unitConverterScalesByDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // xhdpi has a density of 2.0, so 60 dip becomes 120 px, and 15 sp becomes 30 px at the
        // default font scale.
        assertEquals(120, UnitConverter.dip2px(context, 60.0F));
        assertEquals(30, UnitConverter.sp2px(context, 15));
    }

    private static String lunar(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields that getInstance filled from the current moment, so only
        // the date set below counts.
        c.clear();
        // Calendar months are zero-based, hence m - 1.
        c.set(y, m - 1, d);
        LunarCalendar l = new LunarCalendar(c);
        return l.month + "/" + l.day;
    }

    @Test
    public void lunarCalendarFindsFestivals() {
        // 2026-02-17 gives 1/1 and the day before gives 12/29, so this pair checks that the
        // conversion crosses a lunar year boundary correctly.
        assertEquals("1/1", lunar(2026, 2, 17));
        assertEquals("12/29", lunar(2026, 2, 16));
        assertEquals("1/1", lunar(2024, 2, 10));
        assertEquals("1/1", lunar(1990, 1, 27));
        assertEquals("8/15", lunar(2025, 10, 6));
        assertEquals("8/15", lunar(2023, 9, 29));
        assertEquals("5/5", lunar(2025, 5, 31));
        assertEquals("5/5", lunar(2020, 6, 25));
    }
}
