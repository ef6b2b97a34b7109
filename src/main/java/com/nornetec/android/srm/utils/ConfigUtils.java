/*
 * Fetches the push-message navigation config from the server and stores it locally for later use.
 * A single lazily created instance keeps the context it was first given; getConfig posts to the
 * base URL returned by QTools, parses the data member of the reply into a NoticeConfigResult and
 * saves it through DataStore under NOTICE_CONFIG.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.nornetec.android.srm.LogTools;
import com.nornetec.android.srm.model.NoticeConfigResult;
import com.windmill.Windmill;
import com.windmill.callback.Callback;
import com.windmill.response.WindmillResponse;

import org.json.JSONObject;

/**
 * 获取推送消息的跳转配置
 */
public class ConfigUtils {

    /**
     * DataStore key under which the fetched config is saved as JSON.
     */
    public static final String NOTICE_CONFIG = "notice_config";

    private static ConfigUtils configUtils;
    private Context mContext;

    private ConfigUtils(Context context) {
        mContext = context;
    }

    /**
     * Later calls ignore their context and return the instance built with the first one.
     */
    public static ConfigUtils getInstall(Context context) {
        if (configUtils == null) {
            configUtils = new ConfigUtils(context);
        }
        return configUtils;
    }

    public void getConfig() {
        final String url = QTools.getBaseUrl(mContext) + "/v2/m/api/config/noticeConfig";
        LogTools.printNetRequest("URL : " + url);
        Windmill.post(mContext, url)
                .build()
                .execute(new Callback<NoticeConfigResult>() {
                    @Override
                    public NoticeConfigResult parseResponse(WindmillResponse response) throws Exception {
                        // The body is read as text once; malformed JSON or a reply without a data
                        // member makes parseResponse throw.
                        JSONObject jo = new JSONObject(response.httpResponse.body().string());
                        // getString hands back a nested object as its JSON text, which Gson then
                        // maps onto NoticeConfigResult.
                        return new Gson().fromJson(jo.getString("data"), NoticeConfigResult.class);
                    }

                    @Override
                    public void onSuccess(NoticeConfigResult result) {
                        LogTools.printNetRequest("返回 : success! " + url);
                        // A null result leaves any previously stored config untouched.
                        if (result != null) {
                            DataStore.saveData(NOTICE_CONFIG, result, mContext);
                        }
                    }

                    @Override
                    public void onError() {
                        LogTools.printNetRequest("返回 : error! " + url);
                    }
                });
    }
}
