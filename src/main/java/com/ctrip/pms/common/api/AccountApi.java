/*
 * Sends a real-name change for the stored user to the PMS server as a JSON POST and maps the reply
 * back into a response object.
 */
package com.ctrip.pms.common.api;

import android.content.Context;

import com.ctrip.pms.common.api.request.ModifyRealNameRequest;
import com.ctrip.pms.common.api.response.ModifyRealNameResponse;
import com.ctrip.pms.common.preference.AppPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AccountApi {

    /**
     * The hotel and user ids are read from AppPreference, not passed in, so they must be saved
     * before this call. Only the new name comes from the caller.
     */
    public static ModifyRealNameResponse modifyRealName(Context context, String realName) {
        ModifyRealNameResponse result = null;

        try {
            // 0. 构造请求Model
            ModifyRealNameRequest requestModel = new ModifyRealNameRequest();
            requestModel.HotelId = AppPreference.getHotelId(context);
            requestModel.PmsUserId = AppPreference.getUserId(context);
            requestModel.RealName = realName;

            // 1. 转json字符串
            Gson gs = new GsonBuilder().create();
            String postData = gs.toJson(requestModel);

            // 2. 调用网络接口
            String methodName = "/ModifyRealName";
            String url = ApiConstants.API_HOST + methodName;
            String responseJson = GlobalApi.httpPostJson(url,
                    GlobalApi.getRequestHeaders(context, GlobalApi.getCookieString(context)),
                    postData);

            // 3. 字符串转内置实体
            result = new GsonBuilder().create().fromJson(responseJson, ModifyRealNameResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }
}
