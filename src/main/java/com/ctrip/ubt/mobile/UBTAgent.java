package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

public interface UBTAgent {


    /**
     * UBT SDK Util Begin
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onDestory();

    void appTerminated();

    void trackMonitor(String metricName, Number metricValue, Map<String, String> tags);

    void trace(String name, Object attributes);

    void trace(String name, Object attributes, short priority);

    boolean trackJSLog(String json, Map meta);

    UBTObject traceWithCode(String code);

    void init(Context context, String appID, String appVer, boolean nativeMoudle, Environment environment);

    /**
     * UBT SDK Util End
     */

    /**
     * UBT SDK Page View Event Begin
     */
    Map<String, String> getCurrentPage();

    String startHybridPage(String hybridPageID);

    void appendCurrentPVAttributes(Map<String, Object> nameValueMap);

    int startPageView(String pageID, Map<String, Object> attributes);

    int startPageView(String pageID);

    /**
     * UBT SDK Page View Event End
     */


    /**
     * UBT SDK Register Global Variable And ReportEvent Begin
     */

    void setGlobalVars(Map<String, Object> nameValueMap);

    void sendEvent(String eventID, String pageID, String eventType, Map<String, Object> attributes);

    /**
     * UBT SDK Register Global Variable And ReportEvent End
     */


    /**
     * UBT SDK Metric Message Register Begin
     */

    void initDeltaMetric(String key, double value);


    void sendMetric(String metricName, Number metricValue, Map<String, String> tags, short priority);

    void sendMetric(String metricName, Number metricValue, Map<String, String> tags);

    void sendDeltaMetric(String metricName, double metricValue, Map<String, String> tags);

    /**
     * UBT SDK Metric Message Register End
     */
}
