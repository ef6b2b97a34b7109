/*
 * Tracks the last value reported for each trimmed key in a static concurrent map and returns the
 * change since the previous report. The first report for a key returns the value itself, because a
 * new model's stored value starts at 0.
 */
package com.ctrip.ubt.mobile.common;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DeltaMetricModel {
    private double value;
    
    private static ConcurrentMap<String, DeltaMetricModel> deltaMetricHolder = new ConcurrentHashMap<String, DeltaMetricModel>();
    
    private DeltaMetricModel() {
        
    }
    
    public double getCurrentValue() {
        return value;
    }
    
    private double updateAndGetDelta(double curValue) {
        // E.g. stored 5, new value 8: returns 3 and stores 8.
        double delta = curValue - value;
        this.value = curValue;
        return delta;
    }
    
    public static double initOrUpdateDeltaMetric(String key, double value) {
        // Null or empty keys are not tracked and yield a delta of 0.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        
        DeltaMetricModel deltaMetricModel = deltaMetricHolder.get(key.trim());
        if (deltaMetricModel == null) {
            deltaMetricModel = new DeltaMetricModel();
            deltaMetricHolder.put(key.trim(), deltaMetricModel);
        }

        return deltaMetricModel.updateAndGetDelta(value);
    }
    
    public DeltaMetricModel getDeltaMetricModel(String key) {
        // Looks the key up untrimmed, unlike initOrUpdateDeltaMetric, which stores under the
        // trimmed key.
        return deltaMetricHolder.get(key);
    }
}
