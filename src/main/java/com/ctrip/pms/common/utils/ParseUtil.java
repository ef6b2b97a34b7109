/*
 * Converts strings to numbers, booleans and dates without throwing. Each one-argument method
 * delegates to its two-argument form with a zero or false default. Any parse exception is
 * swallowed and replaced by that default, or by null for dates.
 */
package com.ctrip.pms.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil {

    public static int parseInt(String p) {
        return parseInt(p, 0);
    }

    /**
     * Returns def for null, empty, space-padded or out-of-range text; for example "3000000000"
     * exceeds the int range and gives def, while "42" gives 42.
     */
    public static int parseInt(String p, int def) {
        try {
            return Integer.parseInt(p);
        } catch (Exception ex) {
            return def;
        }
    }

    public static long parseLong(String p) {
        return parseLong(p, 0);
    }

    public static long parseLong(String p, long def) {
        try {
            return Long.parseLong(p);
        } catch (Exception ex) {
            return def;
        }
    }

    public static float parseFloat(String p) {
        return parseFloat(p, 0f);
    }

    public static float parseFloat(String p, float def) {
        try {
            return Float.parseFloat(p);
        } catch (Exception ex) {
            return def;
        }
    }

    public static double parseDouble(String p) {
        return parseDouble(p, 0);
    }

    public static double parseDouble(String p, double def) {
        try {
            return Double.parseDouble(p);
        } catch (Exception ex) {
            return def;
        }
    }

    public static boolean parseBoolean(String p) {
        return parseBoolean(p, false);
    }

    /**
     * Boolean.parseBoolean does not throw; it returns true only for "true" in any letter case, so
     * "TRUE" gives true and "yes" or null gives false.
     */
    public static boolean parseBoolean(String p, boolean def) {
        try {
            return Boolean.parseBoolean(p);
        } catch (Exception ex) {
            return def;
        }
    }

    public static Date parseDate(String p,String format) {
        DateFormat df = null;
        try {
            // A null or invalid pattern is logged as a warning and yields null before any parsing
            // is tried.
            df =   new SimpleDateFormat(format);
        } catch (Exception e) {
            LogUtils.w(e.toString());
            return null;
        }
        String str = p;
        Date date = null;
        try {
            // Text that fails to parse, including null, leaves date null. DateFormat.parse reads
            // from the start of the text and may ignore trailing characters.
            date = df.parse(str);
        } catch (Exception e) {
            System.out.println("This method should work for all date/time strings you find in our data.");
        }

        return date;
    }


}
