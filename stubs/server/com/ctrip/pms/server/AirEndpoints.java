/*
 * Stand-in part of the PMS back-end replacement: air sensors bound to a hotel. The sensor cloud and the weather
 * service are outside data: readings are worked out from the sensor id (or city) and the hour.
 */
package com.ctrip.pms.server;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.SmartAirDelDeviceRequest;
import com.ctrip.pms.common.api.request.SmartAirGetDeviceDataRequest;
import com.ctrip.pms.common.api.request.SmartAirRegisterDeviceRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SmartAirDelDeviceResponse;
import com.ctrip.pms.common.api.response.SmartAirGetBondDevicesResponse;
import com.ctrip.pms.common.api.response.SmartAirGetDeviceDataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetPM25DataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetWeatherLiveResponse;
import com.ctrip.pms.common.api.response.SmartAirModifyDeviceNameResponse;
import com.ctrip.pms.common.api.response.SmartAirRegisterDeviceResponse;
import com.ctrip.pms.server.PmsServer.Call;
import com.ctrip.pms.server.PmsServer.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.ctrip.pms.server.ContactEndpoints.empty;

public class AirEndpoints {

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] WEATHER = {"晴", "多云", "阴", "小雨"};
    private static final String[] WIND = {"东风", "南风", "西风", "北风"};

    public static void register(PmsServer server) {
        server.route("SmartAirRegisterDevice", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SmartAirRegisterDeviceRequest req = c.read(SmartAirRegisterDeviceRequest.class);
                SmartAirRegisterDeviceResponse res = new SmartAirRegisterDeviceResponse();
                if (empty(req.SensorId)) {
                    res.ResultMsg = "Invalid device";
                } else if (c.store.airDevice(req.SensorId.trim()) != null) {
                    res.ResultMsg = "Already bonded";
                } else {
                    Store.AirDevice d = new Store.AirDevice();
                    d.SensorId = req.SensorId.trim();
                    d.HotelId = c.hotelId(req.HotelId);
                    d.DeviceName = empty(req.DeviceName) ? d.SensorId : req.DeviceName.trim();
                    c.store.AirDevices.add(d);
                    res.IsSuccess = true;
                }
                return res;
            }
        });
        server.route("SmartAirModifyDeviceName", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SmartAirRegisterDeviceRequest req = c.read(SmartAirRegisterDeviceRequest.class);
                SmartAirModifyDeviceNameResponse res = new SmartAirModifyDeviceNameResponse();
                Store.AirDevice d = device(c, req.HotelId, req.SensorId);
                if (d != null && !empty(req.DeviceName)) {
                    d.DeviceName = req.DeviceName.trim();
                    res.IsSuccess = true;
                }
                return res;
            }
        });
        server.route("SmartAirDelDevice", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SmartAirDelDeviceRequest req = c.read(SmartAirDelDeviceRequest.class);
                SmartAirDelDeviceResponse res = new SmartAirDelDeviceResponse();
                Store.AirDevice d = device(c, req.HotelId, req.SensorId);
                res.IsSuccess = d != null && c.store.AirDevices.remove(d);
                return res;
            }
        });
        server.route("SmartAirGetBondDevices", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                String hotelId = c.hotelId(c.read(BaseRequest.class).HotelId);
                SmartAirGetBondDevicesResponse res = new SmartAirGetBondDevicesResponse();
                res.Devices = new ArrayList<SmartAirGetBondDevicesResponse.Device>();
                for (Store.AirDevice d : c.store.AirDevices) {
                    if (d.HotelId.equals(hotelId)) {
                        SmartAirGetBondDevicesResponse.Device item = res.new Device();
                        item.SensorId = d.SensorId;
                        item.DeviceName = d.DeviceName;
                        res.Devices.add(item);
                    }
                }
                return res;
            }
        });
        server.route("SmartAirGetDeviceData", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SmartAirGetDeviceDataRequest req = c.read(SmartAirGetDeviceDataRequest.class);
                String hotelId = c.hotelId(req.HotelId);
                Calendar hour = hour(0);
                SmartAirGetDeviceDataResponse res = new SmartAirGetDeviceDataResponse();
                res.DeviceData = new ArrayList<SmartAirGetDeviceDataResponse.DeviceData>();
                for (Store.AirDevice d : c.store.AirDevices) {
                    if (d.HotelId.equals(hotelId) && (req.IsGetAll || d.SensorId.equalsIgnoreCase(req.SensorId))) {
                        SmartAirGetDeviceDataResponse.DeviceData data = new SmartAirGetDeviceDataResponse.DeviceData();
                        data.SensorId = d.SensorId;
                        data.DeviceName = d.DeviceName;
                        data.Temperature = String.valueOf(20 + reading(d.SensorId, hour, 3, 8));
                        data.Moisture = String.valueOf(40 + reading(d.SensorId, hour, 5, 25));
                        data.PM25 = pm25(d.SensorId, hour);
                        data.PM10 = String.valueOf(data.PM25 + 10 + reading(d.SensorId, hour, 7, 20));
                        data.Tvoc = 10 + reading(d.SensorId, hour, 11, 60);
                        data.UpdateTime = hour.getTime();
                        res.DeviceData.add(data);
                    }
                }
                return res;
            }
        });
        server.route("SmartAirGetPM25Data", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                SmartAirRegisterDeviceRequest req = c.read(SmartAirRegisterDeviceRequest.class);
                SmartAirGetPM25DataResponse res = new SmartAirGetPM25DataResponse();
                res.PM25Data = new ArrayList<SmartAirGetPM25DataResponse.PM25Data>();
                Store.AirDevice d = device(c, req.HotelId, req.SensorId);
                for (int i = 23; d != null && i >= 0; i--) {
                    Calendar hour = hour(-i);
                    SmartAirGetPM25DataResponse.PM25Data data = res.new PM25Data();
                    data.UploadTime = hour.getTime();
                    data.PM25 = pm25(d.SensorId, hour);
                    res.PM25Data.add(data);
                }
                return res;
            }
        });
        server.route("SmartAirGetWeatherLive", false, new Handler() {
            @Override
            public BaseResponse handle(Call c) throws Exception {
                Store.Hotel hotel = c.store.hotel(c.hotelId(c.read(BaseRequest.class).HotelId));
                String city = "2".equals(hotel.CityId) ? "上海" : "1".equals(hotel.CityId) ? "北京" : "城市" + hotel.CityId;
                Calendar hour = hour(0);
                int day = hour.get(Calendar.DAY_OF_YEAR);
                int seasonal = (int) Math.round(12 - 12 * Math.cos(2 * Math.PI * (day - 15) / 365.0));
                SmartAirGetWeatherLiveResponse res = new SmartAirGetWeatherLiveResponse();
                res.WeatherLive = res.new WeatherLive();
                res.WeatherLive.CityName = city;
                res.WeatherLive.WeatherDate = ContactEndpoints.day(new Date(), 0);
                res.WeatherLive.WeatherWeek = WEEK[hour.get(Calendar.DAY_OF_WEEK) - 1];
                res.WeatherLive.TemperatureLow = String.valueOf(seasonal + reading(city, hour, 0, 3));
                res.WeatherLive.TemperatureHigh = String.valueOf(seasonal + 6 + reading(city, hour, 0, 4));
                res.WeatherLive.Humidity = (45 + reading(city, hour, 5, 40)) + "%";
                res.WeatherLive.PM25 = 30 + reading(city, hour, 9, 90);
                res.WeatherLive.WeatherName = WEATHER[reading(city, hour, 0, WEATHER.length)];
                res.WeatherLive.WindDirectionName = WIND[reading(city, hour, 2, WIND.length)];
                res.WeatherLive.WindLevelName = (1 + reading(city, hour, 3, 4)) + "级";
                return res;
            }
        });
    }

    private static Store.AirDevice device(Call c, String hotelId, String sensorId) {
        Store.AirDevice d = sensorId == null ? null : c.store.airDevice(sensorId.trim());
        return d != null && d.HotelId.equals(c.hotelId(hotelId)) ? d : null;
    }

    /** The start of the hour, offset by hours from now. */
    private static Calendar hour(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, offset);
        return cal;
    }

    private static int pm25(String sensorId, Calendar hour) {
        return 15 + reading(sensorId, hour, 13, 70);
    }

    /** A value in [0, range) worked out from the source's name and the hour; step sets how fast it moves by the hour. */
    private static int reading(String source, Calendar hour, int step, int range) {
        int h = source.toUpperCase(Locale.US).hashCode() + hour.get(Calendar.DAY_OF_YEAR) * 31 + hour.get(Calendar.HOUR_OF_DAY) * step;
        return ((h % range) + range) % range;
    }
}
