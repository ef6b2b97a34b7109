/*
 * Plain holder for device and app details; platform defaults to "Android", capitalised unlike
 * BackgroundParam.
 */
package com.nornetec.android.srm.model;

public class DeviceInfo{
    public String model;
    public String deviceId;
    public String dpi;
    public String osVersion;
    public String size;
    public String platform = "Android";
    public String moduleVersion;
    public String appVersion;

}
