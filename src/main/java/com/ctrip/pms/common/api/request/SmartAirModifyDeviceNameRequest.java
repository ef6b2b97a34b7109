/*
 * Request that renames the air sensor device with the given sensor id.
 */
package com.ctrip.pms.common.api.request;

public class SmartAirModifyDeviceNameRequest extends BaseRequest {

    public String SensorId;

    public String DeviceName;

}
