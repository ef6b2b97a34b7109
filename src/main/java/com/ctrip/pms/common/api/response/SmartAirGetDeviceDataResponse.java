package com.ctrip.pms.common.api.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 获取房间上设备基本数据
 */
public class SmartAirGetDeviceDataResponse extends BaseResponse {
    public List<DeviceData> DeviceData;

    public static class DeviceData implements Serializable {
        public String SensorId;//	//设备代号		string(50)
        public String DeviceName;//	//设备名称		string(50)
        public String Temperature;//室内温度。如：26℃	string(50)
        public String Moisture;//室内湿度。如：50%	string(50)
        public int PM25;//live_quality:99  随着空气净化器的改造存在后续没有数值，置空处理
        public String PM10;//与PM2.5 一直略有差距 随着空气净化器的改造存在后续没有数值，置空处理
        public float Tvoc;//甲醛含量。如：0.53μg/立方米	string(50)
        public Date UpdateTime;// UTC standard UnixTime. 自1970年1月1日的秒数
    }
}
