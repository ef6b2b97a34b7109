/*
 * Request that deletes the air sensor device with the given sensor id.
 */
package com.ctrip.pms.common.api.request;

public class SmartAirDelDeviceRequest extends BaseRequest {

    public String SensorId;

}
