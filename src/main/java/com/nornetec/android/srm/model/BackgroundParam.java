/*
 * Request fields for fetching background configuration; platform defaults to "android".
 */
package com.nornetec.android.srm.model;

/**
 * 后台配置信息请求参数
 */
public class BackgroundParam {

    public String size;
    public String platform = "android";
    public String deviceId;
    public String moduleVersion;
}
