/*
 * Wraps one DeviceInfo in a responseData field.
 */
package com.nornetec.android.srm.model;

public class DeviceInfoResponse{
    public DeviceInfo responseData;
}
