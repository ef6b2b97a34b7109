/*
 * Request body for the version check, carrying the locally installed module and app versions.
 */
package com.nornetec.android.srm.update;

/**
 * 版本检查请求参数
 */
public class VersionDataParam {
    public String moduleVersion;
    public String appVersion;
}
