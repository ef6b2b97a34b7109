/*
 * Copies the in-memory local queue into persistent storage at short intervals on a daemon timer.
 * An enum-held singleton owns the timer. Calling start schedules the dump task once, first after 5
 * s and then every 100 ms. Each run empties a reused list, has the queue dump its messages into it
 * and saves that list through the storage service.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueueDumpService {

    private final static String LOG_TAG = "UBTMobileAgent-QueueDumpService";
    private static long delay = 5 * 1000L;
    private static long period = 100L;
    private static AtomicBoolean started = new AtomicBoolean(false);

    private Timer dumpTimer;


    private enum  InstanceEnum {
        QueueDump(new QueueDumpService());
        private QueueDumpService instance;
        private InstanceEnum(QueueDumpService instance) {
            this.instance = instance;
        }
    }
    private QueueDumpService() {
        dumpTimer = new Timer("QueueDump-Timer",true);
    }
    public static QueueDumpService getInstance() {
        return InstanceEnum.QueueDump.instance;
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            dumpTimer.schedule(new QueueDumpTask(), delay, period);
        }
    }

    boolean isStarted() {
        return started.get();
    }

    private void stop() {
        if (dumpTimer != null) {
            dumpTimer.cancel();
        }
        started.set(false);
    }

    private class QueueDumpTask extends TimerTask {
        /**
         * Sized from the queue's maximum message count and reused across runs. Only the single
         * timer thread touches it.
         */
        private List<Message> queueMsgs = new ArrayList<Message>(LocalQueue.getInstance().getQueueMaxMsgs());

        @Override
        public void run() {
            try {
                if (isStarted()) {
                    // Clearing first keeps messages saved in the previous run from being saved
                    // again.
                    queueMsgs.clear();
                    LocalQueue.getInstance().dump(queueMsgs);
                    QueueStorageService.getInstance().save(queueMsgs);
                }
            } catch (Throwable t) {
                // Catching Throwable keeps the timer thread alive. An escaping exception would
                // stop all later dumps.
                LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            }
        }
    }
}
