package com.ctrip.pms.common.api.response;

import java.io.Serializable;
import java.util.Date;

/**
 * 获取指定城市的天气相关信息
 */
public class SmartAirGetWeatherLiveResponse extends BaseResponse {
    public WeatherLive WeatherLive;

    public class WeatherLive implements Serializable {
        public String CityName;//	城市		string(50)
        public Date WeatherDate;//	日期		string(50)
        public String WeatherWeek;//	星期		string(50)
        public String WindDirectionName;//	风向		string(50)
        public String WindLevelName;//	风力名称		string(50)
        public String TemperatureLow;//	最低温度		string(50)
        public String TemperatureHigh;//	最高温度		string(50)
        public String Humidity;//	湿度      string(50)
        public int PM25;//  空气质量      string(50)
        public String WeatherName;//	天气状况名称		string(50)
    }
}
