/*
 * Holds SubPack records in one shared bounded blocking queue for real-time sending, with a single
 * instance reached through getInstance. Producers call put, which first moves the queue's current
 * contents to Producer when the queue is full. Consumers block in take or takeAllSubPackData until
 * data arrives. The size limit comes from configuration and is read on each call.
 */
package com.ctrip.ubt.mobile.queue;

import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RealTimeSendQueueProtobuf {

    private static final String LOG_TAG = "UBTMobileAgent-RealTimeSendQueueProtobuf";

    private static final int MAX_CAPACITY = 200;

    /**
     * Capacity is fixed here from the config value read at construction; later config changes
     * affect only put's size check and the drain limits.
     */
    private BlockingQueue<SubPack> realTimeQueueProtobuf = new LinkedBlockingQueue<SubPack>(getQueueMaxSize());

    private RealTimeSendQueueProtobuf() {
    }

    public static RealTimeSendQueueProtobuf getInstance() {
        // The enum constant builds the single instance when the enum class is first initialized.
        return InstanceEnum.RealTimeSendQueueProtobuf.instance;
    }

    public void put(SubPack subpack) {
        if (realTimeQueueProtobuf.size() >= getQueueMaxSize() || realTimeQueueProtobuf.remainingCapacity() == 0) {
            LogCatUtil.i(LOG_TAG, "realTimeQueueProtobuf overflow, then save to db.");
            // Draining up to the limit empties the queue before handing the batch off, so the
            // following put normally succeeds.
            List<SubPack> queueData = new ArrayList<SubPack>(getQueueMaxSize());
            dump(queueData, getQueueMaxSize());
            Producer.getInstance().realTimeSendQueueAdd(queueData);
        }

        try {
            // This can still block if other threads refill the queue first; on interrupt the
            // subpack is only logged and lost.
            realTimeQueueProtobuf.put(subpack);
        } catch (InterruptedException e) {
            LogCatUtil.e(LOG_TAG, "realTimeQueueProtobuf put subpack exception.");
        }
    }

    public SubPack take() {
        // This empty SubPack is returned only if the blocking take is interrupted.
        SubPack subpack = new SubPack.Builder().build();
        try {
            subpack = realTimeQueueProtobuf.take();
        } catch (InterruptedException e) {
            LogCatUtil.e(LOG_TAG, "realTimeQueueProtobuf take subpack exception.");
        }
        return subpack;
    }

    public List<SubPack> takeAllSubPackData() {
        List<SubPack> allSubPackData = new ArrayList<SubPack>(getQueueMaxSize());
        try {
            allSubPackData.add(realTimeQueueProtobuf.take());
        } catch (InterruptedException e) {
            LogCatUtil.e(LOG_TAG, "realTimeQueueProtobuf takeAllSubPackData exception.");
            return null;
        }
        // With a limit of 50, one blocking take plus at most 49 drained gives at most 50 items.
        realTimeQueueProtobuf.drainTo(allSubPackData, getQueueMaxSize() - 1);
        return allSubPackData;
    }

    public void dump(List<SubPack> ubtSubPackContainer, int maxElements) {
        realTimeQueueProtobuf.drainTo(ubtSubPackContainer, maxElements);
    }

    public int size() {
        return realTimeQueueProtobuf.size();
    }

    public int remainingCapacity() {
        return realTimeQueueProtobuf.remainingCapacity();
    }

    public int getQueueMaxSize() {
        int maxSize = MAX_CAPACITY;
        try {
            // Any failure reading the setting keeps the default of 200.
            maxSize = DispatcherContext.getInstance().getConfigInt("REALTIME_QUEUE_SIZE", MAX_CAPACITY);
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "REALTIME_QUEUE_SIZE config info cannot got.");
        }
        return maxSize;
    }

    private enum InstanceEnum {

        RealTimeSendQueueProtobuf(new RealTimeSendQueueProtobuf());

        private RealTimeSendQueueProtobuf instance;

        private InstanceEnum(RealTimeSendQueueProtobuf instance) {
            this.instance = instance;
        }
    }

}
