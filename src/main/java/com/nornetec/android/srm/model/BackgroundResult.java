/*
 * Background configuration response: a URL with size, platform and module version.
 */
package com.nornetec.android.srm.model;

/**
 * 后台配置信息返回数据
 */
public class BackgroundResult {
    public String url;
    public String size;
    public String platform;
    public String moduleVersion;
}
