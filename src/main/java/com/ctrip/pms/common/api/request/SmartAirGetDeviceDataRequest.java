/*
 * Air sensor data query for one sensor, or for all sensors when the flag is set.
 */
package com.ctrip.pms.common.api.request;

public class SmartAirGetDeviceDataRequest extends BaseRequest {

    public String SensorId;

    public boolean IsGetAll;


}
