/*
 * Request that registers an air sensor by id under a device name.
 */
package com.ctrip.pms.common.api.request;

public class SmartAirRegisterDeviceRequest extends BaseRequest {

	public String SensorId;

	public String DeviceName;
}
