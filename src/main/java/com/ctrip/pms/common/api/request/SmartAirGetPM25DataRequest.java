/*
 * Request for the PM2.5 readings of one air sensor.
 */
package com.ctrip.pms.common.api.request;

public class SmartAirGetPM25DataRequest extends BaseRequest {

    public String SensorId;

}
