/*
 * Singleton read side of the persisted message queue. Callers fetch a bounded batch of stored
 * messages through the queue storage service. They then acknowledge the IDs they consumed so those
 * rows are removed.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.service.QueueStorageService;

import java.util.List;

/**
 * 消息消费者对象
 * <p/>
 * 提供以下功能
 * 1.获取Size大小的消息列表
 * 2.根据消息ID确认删除部分消息
 */
public class Consumer {

    /**
     * Default batch cap used by the no-argument get.
     */
    private static final int ROW_LIMIT = 400;

    private Consumer() {

    }

    public static Consumer getInstance() {
        return InstanceEnum.MsgConsumer.instance;
    }

    private enum InstanceEnum {

        /**
         * The single Consumer is built when the enum class is first loaded, which gives lazy,
         * thread-safe creation without locking.
         */
        MsgConsumer(new Consumer());
        private Consumer instance;

        private InstanceEnum(Consumer consumer) {
            this.instance = consumer;
        }
    }


    /**
     * 获取消息
     *
     * @param expectedSize 消息获取的上限
     */
    public List<Message> get(int expectedSize) {

        return QueueStorageService.getInstance().query(expectedSize);
    }

    /**
     * 获取消息
     */
    public List<Message> get() {

        return QueueStorageService.getInstance().query(ROW_LIMIT);
    }

    /**
     * 消息消费确认
     *
     * @param msgIds 消费成功对消息Id列表
     */

    public void ack(List<Integer> msgIds) {

        // A null or empty ID list is skipped without calling the storage service.
        if (msgIds != null && !msgIds.isEmpty()) {
            QueueStorageService.getInstance().remove(msgIds);
        }
    }
}
