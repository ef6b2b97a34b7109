/*
 * Buffers named error strings in one shared instance and reports them together as a single metric;
 * putError adds entries and sendErrorMetric sends the whole map with count 1, then empties it.
 */
package com.ctrip.ubt.mobile.metric;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorCollection {
    private final static String LOG_TAG = "UBTMobileAgent-ErrorCollection";
    private static final String UBTMetricErrorKey = "fx.ubt.mobile.error";

    private static volatile ErrorCollection instance = null;

    private Map<String, String> errorMap = new ConcurrentHashMap<>();

    public static ErrorCollection getInstance() {
        if (instance == null) {
            synchronized (ErrorCollection.class) {
                if (instance == null) {
                    instance = new ErrorCollection();
                }
            }
        }
        return instance;
    }

    public synchronized void putError(String key, String value) {
        // The size check runs before inserting, so adding a sixth entry first sends the existing
        // five.
        if (errorMap.size() >= 5) {
            sendErrorMetric();
        }
        if (errorMap.containsKey(key)) {
            if (!errorMap.get(key).equals(value)) {
                int i = 0;
                // An identical repeat value is dropped; a different value takes the first free
                // numeric suffix, e.g. with "io" and "io0" taken it is stored as "io1".
                while (getInstance().errorMap.containsKey(key + i)) {
                    i++;
                }
                getInstance().errorMap.put(key + i, value);
            }
        } else {
            getInstance().errorMap.put(key, value);
        }
    }

    public void sendErrorMetric() {
        if (!errorMap.isEmpty()) {
            UBTMobileAgent.getInstance().sendMetric(UBTMetricErrorKey, 1, errorMap);
            errorMap.clear();
        }
    }
}
