/*
 * Holds a page-jump helper whose method body is empty.
 */
package com.ctrip.pms.common.util;

/**
 * 页面跳转工具类
 *
 */
public class JumpUtils {

    public static void toOrderHandingPage() {}

}
