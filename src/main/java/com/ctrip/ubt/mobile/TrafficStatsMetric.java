/*
 * Measures how many bytes this app's UID received and sent between a baseline and a later call,
 * and queues the two amounts as metric records. remarkInitialTraffic resolves the app's
 * ApplicationInfo, snapshots the UID byte counters into static fields and fills a shared tag map.
 * sendMetric subtracts that baseline from the current counters, builds one UserMetric per
 * direction with createBody, wraps each in a SubPack with createUBTData, and passes both to
 * saveQueueMsg. sendMetric returns early while appInfo is null, so remarkInitialTraffic must run
 * first; all state is static and shared by every caller.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.UserMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficStatsMetric {

    private static final String LOG_TAG = "UBTMobileAgent-TrafficStatsMetric";
    private static ApplicationInfo appInfo = null;
    /**
     * Baseline counters taken by remarkInitialTraffic; they stay 0 when the SDK level is below 8
     * or the platform reports the counters as unsupported.
     */
    private static long recvBytes = 0;
    private static long sendBytes = 0;
    /**
     * Copied into every UserMetric built by createBody; appVer and network are written as fixed
     * strings, not read from the device.
     */
    private static Map<String, String> tags = new HashMap<String, String>();
    public static final String RECEIVE_METRIC = "fx.ubt.mobile.traffic.recv";
    public static final String SEND_METRIC = "fx.ubt.mobile.traffic.send";

    static void remarkInitialTraffic(Context context, String appId) {

        // The lookup runs only while appInfo is null, so a failed lookup is retried on the next
        // call.
        if (appInfo == null) {
            TrafficStatsMetric.setApplicationInfo(context);
        }

        if (appInfo != null) {
            if (TrafficStatsMetric.getSDKVersion() >= 8) {
                recvBytes = TrafficStats.getUidRxBytes(appInfo.uid);
                sendBytes = TrafficStats.getUidTxBytes(appInfo.uid);
                // TrafficStats.UNSUPPORTED is -1; replacing it with 0 keeps a negative baseline
                // from inflating the later difference.
                recvBytes = recvBytes == TrafficStats.UNSUPPORTED ? 0 : recvBytes;
                sendBytes = sendBytes == TrafficStats.UNSUPPORTED ? 0 : sendBytes;
            }
            tags.put("appId", appId);
            tags.put("appVer", "2.2");
            tags.put("network", "wifi/2g/3g");
        }
    }

    /**
     * 发送流量监控数据（右表达式：流量=该页面页面结束时刻的流量值  - 该页面PV开始时刻的流量值）
     * 1. 接受流量
     * 2. 发送流量
     */
    static void sendMetric(String appID, int sessionID, String mClientCode, long prevPageViewID, String prevPageID,
                           String vpid, Map<String, String> meta) {

        if (appInfo == null) {
            return;
        }

        // A previous page view ID of -1 or lower means there is no finished page to attribute
        // traffic to, so nothing is queued.
        if (prevPageViewID <= -1) {
            LogCatUtil.e(LOG_TAG, "prevPageViewID<=-1,Ignore sendMetric event.");
            return;
        }

        long recvBytesDatl = 0, sendBytesDatl = 0;
        if (TrafficStatsMetric.getSDKVersion() >= 8) {

            // Example: baseline 1000 received bytes, current counter 4500, so 3500 is reported.
            // Below SDK 8 both deltas stay 0, yet the two records are still built and queued.
            recvBytesDatl = TrafficStats.getUidRxBytes(appInfo.uid) - recvBytes;
            sendBytesDatl = TrafficStats.getUidTxBytes(appInfo.uid) - sendBytes;

            LogCatUtil.d(LOG_TAG, "recvBytes traffic:" + recvBytesDatl);
            LogCatUtil.d(LOG_TAG, "sendBytes traffic:" + sendBytesDatl);

        }
        // Any failure while building or queuing is logged and swallowed, so the caller never sees
        // an exception.
        try {
            SubPack receive_ubtData_subPack = createUBTData(appID, mClientCode, vpid, meta,
                    createBody(prevPageViewID, prevPageID, RECEIVE_METRIC, recvBytesDatl, sessionID));
            SubPack send_ubtData_subPack = createUBTData(appID, mClientCode, vpid, meta,
                    createBody(prevPageViewID, prevPageID, SEND_METRIC, sendBytesDatl, sessionID));
            List<SubPack> subPackList = new ArrayList<SubPack>();
            subPackList.add(receive_ubtData_subPack);
            subPackList.add(send_ubtData_subPack);
            saveQueueMsg(subPackList);
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
    }

    private static UserMetric createBody(long pvid, String page, String metricName, long metricValue, int sessionID) {


        UserMetric.Builder builder = new UserMetric.Builder();
        builder.ts(System.currentTimeMillis());
        builder.sid((long) sessionID);
        builder.pvid(pvid);
        builder.page(page);
        builder.metric_name(metricName);
        builder.metric_value((double) metricValue);
        builder.realtime(0);

        // Iterates a HashMap, so the order of tag entries in the record is unspecified.
        List<MapFieldEntry> tagsMapFieldList = new ArrayList<MapFieldEntry>();
        for (String key : tags.keySet()) {
            MapFieldEntry mapField = new MapFieldEntry(key, tags.get(key));
            tagsMapFieldList.add(mapField);
        }
        builder.tags(tagsMapFieldList);
        UserMetric userMetric = builder.build();

        return userMetric;

    }

    private static SubPack createUBTData(String app_id, String cid, String vid, Map<String, String> meta, UserMetric usermetric) {


        Common.Builder builder = new Common.Builder();
        builder.appid(app_id);
        builder.vid(vid);
        builder.cid(cid);
        List<MapFieldEntry> metaMapFieldList = new ArrayList<MapFieldEntry>();
        // A null meta map throws here; sendMetric's catch logs it and no records are queued.
        for (String key : meta.keySet()) {
            MapFieldEntry mapField = new MapFieldEntry(key, meta.get(key));
            metaMapFieldList.add(mapField);
        }

        builder.agent(metaMapFieldList);
        Common common = builder.build();


        List<UserMetric> metricList = new ArrayList<UserMetric>();
        metricList.add(usermetric);
        SubPack newSubPack = new SubPack.Builder().common(common).metric(metricList).build();

        return newSubPack;
    }

    private static void saveQueueMsg(List<SubPack> subPackList) {


        // Both records go to the store together under the "m_metric" type, with priority and TTL
        // looked up from DispatcherContext for that type.
        short priority = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 4);
        long ttlTime = DispatcherContext.getInstance().getTTLByType("m_metric");
        Producer.getInstance().addToDB("m_metric", priority, "3", ttlTime, subPackList);

    }

    static void setApplicationInfo(Context mContext) {

        PackageManager pkgMng = mContext.getPackageManager();
        try {
            // Any lookup failure sets appInfo back to null, which keeps sendMetric a no-op.
            appInfo = pkgMng.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
            LogCatUtil.e(LOG_TAG, e.getMessage());
        } catch (Exception ex) {
            appInfo = null;
            LogCatUtil.e(LOG_TAG, ex.getMessage());
        }
    }

    static int getSDKVersion() {
        // Stays 0 if parsing fails, which makes callers skip every counter read.
        int sdk = 0;
        try {
            sdk = Integer.parseInt(Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
        return sdk;
    }

}
