/*
 * Client calls for hotel air-quality sensors: register, unbind, list, rename, and read device
 * data, PM2.5 data and live weather. Each method follows the same four steps. It builds a request
 * model holding the stored hotel id and serialises it with Gson. It then POSTs the JSON to
 * API_HOST plus a method path, using headers and the cookie from GlobalApi, and parses the reply
 * into its response class. Each method waits for the response string before returning, so it
 * should not run on the UI thread.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.BaseRequest;
import com.ctrip.pms.common.api.request.SmartAirDelDeviceRequest;
import com.ctrip.pms.common.api.request.SmartAirGetDeviceDataRequest;
import com.ctrip.pms.common.api.request.SmartAirRegisterDeviceRequest;
import com.ctrip.pms.common.api.response.SmartAirDelDeviceResponse;
import com.ctrip.pms.common.api.response.SmartAirGetBondDevicesResponse;
import com.ctrip.pms.common.api.response.SmartAirGetDeviceDataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetPM25DataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetWeatherLiveResponse;
import com.ctrip.pms.common.api.response.SmartAirModifyDeviceNameResponse;
import com.ctrip.pms.common.api.response.SmartAirRegisterDeviceResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AirCheckApi {
    /**
     * sensorId and deviceName are sent as given, and the hotel id from AppPreference goes into the
     * same request.
     */
    public static SmartAirRegisterDeviceResponse registerDevice(Context context, String sensorId, String deviceName) {
        SmartAirRegisterDeviceResponse result = null;

        try {
            // 0. 构造请求Model
            SmartAirRegisterDeviceRequest requestModel = new SmartAirRegisterDeviceRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.SensorId = sensorId;
            requestModel.DeviceName = deviceName;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirRegisterDevice";
            String url = ApiConstants.API_HOST + methodName;
            // Headers are rebuilt on every call from the current cookie string, so any cookie
            // change is picked up on the next request.
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().create().fromJson(responseJson, SmartAirRegisterDeviceResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 解绑设备
    public static SmartAirDelDeviceResponse removeDev(Context context, String sensorId) {
        // Only the hotel id and sensor id are sent, so unbinding is keyed on that pair.
        SmartAirDelDeviceResponse result = null;

        try {
            // 0. 构造请求Model
            SmartAirDelDeviceRequest requestModel = new SmartAirDelDeviceRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.SensorId = sensorId;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirDelDevice";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().create().fromJson(responseJson, SmartAirDelDeviceResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取绑定设备列表
    public static SmartAirGetBondDevicesResponse getBondDevices(Context context) {
        SmartAirGetBondDevicesResponse result = null;

        try {
            // 0. 构造请求Model
            BaseRequest requestModel = new BaseRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirGetBondDevices";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().create().fromJson(responseJson, SmartAirGetBondDevicesResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取设备数据
    public static SmartAirGetDeviceDataResponse getDeviceData(Context context, String sensorId, boolean isGetAll) {
        SmartAirGetDeviceDataResponse result = null;

        try {
            // 0. 构造请求Model
            SmartAirGetDeviceDataRequest requestModel = new SmartAirGetDeviceDataRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.SensorId = sensorId;
            // isGetAll is passed through unchanged; how much data comes back is up to the server.
            requestModel.IsGetAll = isGetAll;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirGetDeviceData";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss")
                    .create()
                    .fromJson(responseJson, SmartAirGetDeviceDataResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取实时天气
    public static SmartAirGetWeatherLiveResponse getWeatherLive(Context context) {
        SmartAirGetWeatherLiveResponse result = null;

        try {
            // 0. 构造请求Model
            BaseRequest requestModel = new BaseRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirGetWeatherLive";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                    .create()
                    .fromJson(responseJson, SmartAirGetWeatherLiveResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 更改设备名
    public static SmartAirModifyDeviceNameResponse modifyDeviceName(Context context, String sensorId, String deviceName) {
        SmartAirModifyDeviceNameResponse result = null;

        try {
            // 0. 构造请求实体
            SmartAirRegisterDeviceRequest requestModel = new SmartAirRegisterDeviceRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.SensorId = sensorId;
            requestModel.DeviceName = deviceName;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirModifyDeviceName";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().create().fromJson(responseJson, SmartAirModifyDeviceNameResponse.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 获取PM2.5信息
    public static SmartAirGetPM25DataResponse getPM25Data(Context context, String sensorId) {
        SmartAirGetPM25DataResponse result = null;

        try {
            // 0. 构造请求实体
            SmartAirRegisterDeviceRequest requestModel = new SmartAirRegisterDeviceRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.SensorId = sensorId;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/SmartAirGetPM25Data";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss")
                                .create()
                                .fromJson(responseJson, SmartAirGetPM25DataResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }
}
