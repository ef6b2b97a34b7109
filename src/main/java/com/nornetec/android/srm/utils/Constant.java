/*
 * Keys used with DataStore for update state; the flags are stored as the strings "1" and "0", not
 * booleans, so they are read with getString.
 */
package com.nornetec.android.srm.utils;

public class Constant {
    //当前资源包版本信息
    public static final String VERSION_INFO = "version_info";
    //已下载待安装的资源包版本信息
    public static final String NEW_MODULE_VERSION_INFO = "new_module_version_info";
    //是否有已下载待安装的资源包 "1"有 "0"无
    public static final String NEW_MODULE_FLAG = "new_module_flag";
    //是否需要显示新功能介绍 "1"是 "0"否
    public static final String HAS_NEW_FUNCTION = "has_new_function";
    //是否有新版本
    public static final String HAS_NEW_VERSION = "has_new_version";
}
