/*
 * Response data listing devices bound to a temporary room, each with a sensor id and display name.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

/**
 * 获取临时房间号已绑定的设备列表:用于设备列表显示，只显示已开启的设备
 */
public class SmartAirGetBondDevicesResponse extends BaseResponse {
    public List<Device> Devices;

    public class Device {
        public String SensorId;//	//设备代号		string(50)
        public String DeviceName;//	//设备名称		string(50)
    }
}
