/*
 * Drains all pending real-time monitor sub-packages from the shared queue on each pass of an
 * endless loop and sends them. When the dispatcher context does not switch to HTTP, the batch is
 * regrouped by its Common header into realTimeSendCache, built into one Package and handed to
 * SendDataState along with the raw batch. Otherwise the raw list is converted and passed to
 * HTTPSendData. The cache is rebuilt each pass, so packageSubPackData must run before packageData
 * reads it.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.ProtobufToUBTData;
import com.ctrip.ubt.mobile.queue.RealTimeSendQueueProtobuf;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealTimeSendService implements Runnable
{
    private final static String LOG_TAG = "UBTMobileAgent-RealTimeSendService";
    // 定义一个缓冲区
    private  Map<Common,List<Monitor>> realTimeSendCache = new ConcurrentHashMap<Common, List<Monitor>>();
    /**
     * Initial capacity is the queue's maximum size, but the field is replaced on each pass by the
     * list that takeAllSubPackData returns.
     */
    private List<SubPack> willSendQueue = new ArrayList<SubPack>(RealTimeSendQueueProtobuf.getInstance().getQueueMaxSize());

    @Override
    public void run()
    {
        try {
            while (true) {

                willSendQueue.clear();

                // 从队列获取数据
                willSendQueue = RealTimeSendQueueProtobuf.getInstance().takeAllSubPackData();

                // An empty batch sends nothing, and the loop goes straight back to the queue.
                if (!willSendQueue.isEmpty()) {
                    // 判断是否使用http 发送实时数据
                    if(!DispatcherContext.getInstance().switchTcpToHttp()){
                        // 把subpack 转合并成<common,Monitor> 结构
                        packageSubPackData(willSendQueue);

                        SendDataState sendData = new SendDataState();
                        sendData.realTimeSendProtobufCachedata(packageData(realTimeSendCache),willSendQueue);
                    }else {
                        HTTPSendData sendDate = new HTTPSendData();
                        sendDate.realTimeSendCacheData(ProtobufToUBTData.monitorSubPackListToUBTMonitorCache(willSendQueue),willSendQueue);
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception or error leaves the while loop, so after this log run returns and
            // sending on this thread stops.
            LogCatUtil.e(LOG_TAG,t.getMessage(),t);
        }
    }
    /**
     * 把实时监控sub包列表打包成<common,Monitor>列表格式
     */
    public void packageSubPackData(List<SubPack> listSubPackData){
        // Clearing first keeps monitors from the previous batch out of this one.
        realTimeSendCache.clear();
        for (int i=0; i<listSubPackData.size(); i++) {
            SubPack tempSubPackData = listSubPackData.get(i);
            // Sub-packages with equal headers share one list: headers A, B, A give two keys, and
            // A's list holds the first and third monitors in order.
            List<Monitor> tempListMonitor = realTimeSendCache.get(tempSubPackData.common);
            if (tempListMonitor == null){
                tempListMonitor = new ArrayList<Monitor>();
                realTimeSendCache.put(tempSubPackData.common,tempListMonitor);
            }
            tempListMonitor.addAll(tempSubPackData.monitor);
        }
    }
    /**
     * 把实时缓冲数据封装成package数据
     * @param packageCache 实时链接缓存数据
     */
    public Package packageData( Map<Common,List<Monitor>> packageCache){

        Package.Builder packBuilder = new Package.Builder();

        Iterator<Common> commonKeySetIter = packageCache.keySet().iterator();
        while (commonKeySetIter.hasNext()) {
            Common tempCommon = commonKeySetIter.next();
            List<Monitor> tempListContent = packageCache.get(tempCommon);

            // Each map entry becomes one SubPack carrying that header and its merged monitors.
            SubPack.Builder tempSubPackBuilder = new SubPack.Builder();
            tempSubPackBuilder.common(tempCommon);
            tempSubPackBuilder.monitor(tempListContent);

            List<SubPack> tempListSubPack = new ArrayList<SubPack>();
            tempListSubPack.add(tempSubPackBuilder.build());

            packBuilder.part(tempListSubPack);
        }

        return packBuilder.build();
    }
}
