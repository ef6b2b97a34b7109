/*
 * Holds outgoing messages in one shared in-memory priority queue, highest priority first, and
 * moves them to QueueStorageService when the queue reaches its configured limit. Callers add
 * messages with offer or send a batch straight to storage with offerToDB, and take them out with
 * dump. Both offer paths first raise priorities below MIN_PRIORITY to it.
 */
package com.ctrip.ubt.mobile.queue;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.service.QueueStorageService;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class LocalQueue {

    private static final int MAX_CAPACITY = 200;

    private static final String LOG_TAG = "UBTMobileAgent-LocalQueue";

    public static final int MAX_PRIORITY = 10;
    public static final int MIN_PRIORITY = 1;

    /**
     * PriorityBlockingQueue grows without bound, so offer enforces the size limit; the configured
     * limit here only sets the initial capacity.
     */
    private BlockingQueue<Message> queue = new PriorityBlockingQueue<Message>(getQueueMaxMsgs(), new MsgComparator());

    private LocalQueue() {
    }

    public static LocalQueue getInstance() {
        return InstanceEnum.LocalQueue.instance;
    }

    public boolean offer(Message msg) {

        adjustMsgPriority(msg);

        // When the queue is full, up to the limit of queued messages are drained, highest priority
        // first, and saved to storage, so the new message usually fits afterwards. The limit is
        // read from config on every call.
        if (queue.size() >= getQueueMaxMsgs()) {
            LogCatUtil.i(LOG_TAG, "localQueue overflow,then save to db.");
            List<Message> queueMsgs = new ArrayList<Message>(getQueueMaxMsgs());
            dump(queueMsgs, getQueueMaxMsgs());
            QueueStorageService.getInstance().save(queueMsgs);
        }

        // Checked again because another thread may fill the queue after the spill; in that case
        // the message is refused, not stored.
        if (queue.size() < getQueueMaxMsgs()) {
            return queue.offer(msg);
        } else {
            return false;
        }

    }

    public boolean offerToDB(List<Message> messages) {

        if (messages == null || messages.isEmpty()) {
            return false;
        }
        for (Message msg : messages) {
            adjustMsgPriority(msg);
        }
        QueueStorageService.getInstance().save(messages);
        return true;

    }

    public void dump(List<Message> msgContainer, int maxElements) {
        queue.drainTo(msgContainer, maxElements);
    }

    public void dump(List<Message> msgContainer) {
        queue.drainTo(msgContainer);
    }

    public int size() {
        return queue.size();
    }

    /**
     * For the unbounded PriorityBlockingQueue this is Integer.MAX_VALUE, not the room left under
     * the configured limit.
     */
    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    public int getQueueMaxMsgs() {
        int maxMsgs = MAX_CAPACITY;
        try {
            // Falls back to 200 when the key is missing or reading the config throws.
            maxMsgs = DispatcherContext.getInstance().getConfigInt("LOCALQUEUE_MAXMESSAGES", MAX_CAPACITY);
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "QUEUE_MAX_MESSAGES config info cannot got.");
        }
        return maxMsgs;
    }

    private enum InstanceEnum {

        LocalQueue(new LocalQueue());

        private LocalQueue instance;

        private InstanceEnum(LocalQueue instance) {
            this.instance = instance;
        }
    }

    private class MsgComparator implements Comparator<Message> {

        @Override
        public int compare(Message o1, Message o2) {
            // The reversed order puts the larger priority at the head, so a message with priority
            // 10 is taken before one with priority 1.
            return (o2.getPriority() - o1.getPriority());
        }

    }

    private void adjustMsgPriority(Message msg) {

        // For example, 0 or -3 become 1; values at or above MIN_PRIORITY are left as they are.
        msg.setPriority(msg.getPriority() >= MIN_PRIORITY ? msg.getPriority() : MIN_PRIORITY);

    }

}
