/*
 * Declares an empty class with no fields or methods.
 */
package com.ctrip.pms.common.utils;

public class SystemUtils {
}
