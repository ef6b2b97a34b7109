/*
 * Holds a static long counter starting at zero; the class cannot be instantiated.
 */
package com.ctrip.ubt.mobile.util;

public class SerialNoUtil {

    private static long serialNo = 0;

    private SerialNoUtil() {
    }
}
