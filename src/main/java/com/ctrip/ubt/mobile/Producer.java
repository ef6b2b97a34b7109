/*
 * Singleton write side of the local queue. It validates message metadata, then wraps each SubPack
 * in a Message stamped with offer time and absolute expiry. It hands messages to LocalQueue either
 * one at a time through offer or as a batch through offerToDB. Batches come from a list of
 * SubPacks or from a Package's parts. A monitor shortcut sends monitor lists down the database
 * path with a fixed type, priority and version.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息生产对象
 * <p/>
 * 提供以下功能
 * 1.生产业务消息，并将其放入MessageQueue
 */
public class Producer {

    private static final String LOG_TAG = "UBTMobileAgent-Producer";

    private Producer() {

    }

    /**
     * This initializer runs as part of the private constructor, so the LocalQueue singleton is
     * fetched when the enum builds the Producer.
     */
    private LocalQueue msgQueue = LocalQueue.getInstance();

    public static Producer getInstance() {
        return InstanceEnum.MsgProducer.instance;
    }

    private enum InstanceEnum {

        MsgProducer(new Producer());
        private Producer instance;

        private InstanceEnum(Producer producer) {
            this.instance = producer;
        }
    }

    public boolean add(String type, short priority, String version, long ttl, SubPack subPackData) {

        // Null or blank type or version, a priority or ttl of zero or less, and a null payload all
        // return false without touching the queue.
        if (type == null || version == null || type.trim().length() < 1 || version.trim().length() < 1
                || priority <= 0 || ttl <= 0 || subPackData == null) {
            LogCatUtil.i(LOG_TAG, "加入的消息数据中包含空字段");
            return false;
        }

        return msgQueue.offer(createQueueMsg(type, priority, version, ttl, subPackData));
    }

    public boolean addToDB(String type, short priority, String version, long ttl, List<SubPack> subPackList) {


        // Unlike the single-message check, an empty list is also rejected here.
        if (type == null || version == null || type.trim().length() < 1 || version.trim().length() < 1
                || priority <= 0 || ttl <= 0 || subPackList == null || subPackList.isEmpty()) {
            LogCatUtil.i(LOG_TAG, "加入的消息数据中包含空字段");
            return false;
        }

        List<Message> messages = new ArrayList<Message>(subPackList.size());

        for (SubPack subPackData : subPackList) {
            Message queueMsg = createQueueMsg(type, priority, version, ttl, subPackData);
            messages.add(queueMsg);
        }

        return msgQueue.offerToDB(messages);
    }

    public boolean addToDB(String type, short priority, String version, long ttl, Package savePackage) {

        if (type == null || version == null || type.trim().length() < 1 || version.trim().length() < 1
                || priority <= 0 || ttl <= 0 || savePackage == null) {
            LogCatUtil.i(LOG_TAG, "加入的消息数据中包含空字段");
            return false;
        }

        // An empty part list is not rejected in this overload, so offerToDB can receive an empty
        // list.
        List<Message> messages = new ArrayList<Message>(savePackage.part.size());
        for (SubPack subPackData : savePackage.part) {
            Message queueMsg = createQueueMsg(type, priority, version, ttl, subPackData);
            messages.add(queueMsg);
        }

        return msgQueue.offerToDB(messages);
    }

    public boolean realTimeSendQueueAdd(List<SubPack> arraySubHotelPack) {

        if (arraySubHotelPack.isEmpty()) {
            LogCatUtil.i(LOG_TAG, "add the list is empty");
            return false;
        }

        // Only the first element decides the route. If it carries monitor entries, the whole list
        // is stored as type m_monitor with priority 99, version 1 and that type's configured TTL;
        // otherwise nothing is stored.
        SubPack tempSubPack = arraySubHotelPack.get(0);
        if (tempSubPack != null && tempSubPack.monitor.size() > 0) {
            String type = "m_monitor"; //默认为私有监控
            String version = "1";//默认为1版本协议
            long ttl = DispatcherContext.getInstance().getTTLByType(type);
            // If the configured TTL is zero or less, addToDB rejects the batch and its false
            // result is not passed on.
            Producer.getInstance().addToDB(type, (short) 99, version, ttl, arraySubHotelPack);
        }

        // Any non-empty list returns true, whether or not anything was stored.
        return true;
    }


    private Message createQueueMsg(String type, short priority, String version, long ttl, SubPack subPack) {

        long currentTime = System.currentTimeMillis();
        Message queueMsg = new Message();
        queueMsg.setType(type);
        queueMsg.setPriority(priority);
        queueMsg.setVersion(version);
        // Expiry is absolute: a ttl of 60000 offered at time 1000000 gives an expireTime of
        // 1060000.
        queueMsg.setExpireTime(ttl + currentTime);
        queueMsg.setSubPack(subPack);
        queueMsg.setOfferTime(currentTime);
        return queueMsg;
    }

}
