/*
 * Holds shared static state for reporting dropped messages under one metric name. There are four
 * tag maps, each carrying app ID, app version and one drop reason, plus four atomic counters for
 * the same four reasons. initTag fills the maps once app identity is known.
 */
package com.ctrip.ubt.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息丢弃原因
 * 1. 数据写入缓存失败
 * 2. 队列满且消息优先级低
 * 3. 消息过期
 * 4. 队列结尾消息强制丢弃
 * 5. 消息参数错误
 * 6. 没有PV主事件的消息
 * 7. 重复的消息
 * 8. 每秒消息达到MaxEventNum,丢弃
 */

public class MsgLoseMetric {


    static final String METRIC_NAME = "fx.ubt.mobile.dataloss";
    /**
     * These are plain HashMaps that stay empty until initTag succeeds, so tags read earlier carry
     * no app identity or reason.
     */
    static Map<String, String> NOPVMetricTag = new HashMap<String, String>();
    static Map<String, String> ErrorArgMetricTag = new HashMap<String, String>();
    static Map<String, String> RepeatMetricTag = new HashMap<String, String>();
    static Map<String, String> MaxPerSecMetricTag = new HashMap<String, String>();
    /**
     * The counters are atomic, so drop paths on different threads can increment them without
     * locking.
     */
    static AtomicInteger NOPV_Num = new AtomicInteger(0);
    static AtomicInteger ERRORArg_Num = new AtomicInteger(0);
    static AtomicInteger Repeat_Num = new AtomicInteger(0);
    static AtomicInteger MaxPerSec_Num = new AtomicInteger(0);

    private MsgLoseMetric(){

    }

    static void initTag(String appId, String appVer) {
        // A null or blank ID or version leaves all four maps unchanged, keeping any tags set by an
        // earlier call.
        if (appId == null || appVer == null || appId.trim().length() < 1 || appVer.trim().length() < 1) {
            return;
        }
        NOPVMetricTag.put("appId", appId);
        NOPVMetricTag.put("appVer", appVer);
        NOPVMetricTag.put("reason", LoseReason.drop_by_nopv.name());
        ErrorArgMetricTag.put("appId", appId);
        ErrorArgMetricTag.put("appVer", appVer);
        ErrorArgMetricTag.put("reason", LoseReason.drop_by_args.name());
        RepeatMetricTag.put("appId", appId);
        RepeatMetricTag.put("appVer", appVer);
        RepeatMetricTag.put("reason", LoseReason.drop_by_repeat.name());
        MaxPerSecMetricTag.put("appId", appId);
        MaxPerSecMetricTag.put("appVer", appVer);
        MaxPerSecMetricTag.put("reason", LoseReason.drop_by_maxpersec.name());

    }

    /**
     * 消息丢弃原因
     * 1. 数据写入缓存失败
     * 2. 队列满且消息优先级低
     * 3. 消息过期
     * 4. 队列结尾消息强制丢弃
     * 5. 消息参数错误
     * 6. 没有PV主事件的消息
     * 7. 重复的消息
     * 8. 每秒消息达到MaxEventNum,丢弃
     */
    enum LoseReason {
        /**
         * Only drop_by_args, drop_by_nopv, drop_by_repeat and drop_by_maxpersec have tag maps and
         * counters in this class.
         */
        insert_failed,
        drop_by_prior,
        drop_by_expire,
        drop_by_force,
        drop_by_args,
        drop_by_nopv,
        drop_by_repeat,
        drop_by_maxpersec
    }
}
