/*
 * Trims stored messages from the local queue's database file when it grows near a size limit,
 * using one daemon timer. An enum-held singleton owns the timer. Calling start schedules the check
 * task once, first after 5 s and then every 10 s. Calling stop cancels the timer and clears the
 * shared started flag.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 周期性检测DB占用，超过规定阀值的删除记录
 */
public class QueueCleanService {
    private final static String LOG_TAG = "UBTMobileAgent-QueueCleanService";
    /**
     * Limit in kilobytes (5 MB), passed as the default to the config lookup and kept when that
     * lookup throws.
     */
    private final static int MAX_KSIZE = 5 * 1024;

    private static long delay = 5 * 1000L;
    private static long period = 10 * 1000L;
    /**
     * Static flag that lets start schedule the task at most once and makes later runs skip work
     * after stop.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);

    private Timer cleanTimer;

    private enum InstanceEnum {
        CleanService(new QueueCleanService());
        private QueueCleanService instance;

        private InstanceEnum(QueueCleanService instance) {
            this.instance = instance;
        }
    }

    private QueueCleanService() {
        cleanTimer = new Timer("SpaceClean-Timer", true);
    }

    public static QueueCleanService getInstance() {
        return InstanceEnum.CleanService.instance;
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            cleanTimer.schedule(new SpaceCleanTask(), delay, period);
        }
    }

    void stop() {
        if (cleanTimer != null) {
            cleanTimer.cancel();
        }
        started.set(false);
    }

    public boolean isStarted() {
        return started.get();
    }

    private int getDBSpaceMaxSize() {
        int size = MAX_KSIZE;//kb
        try {
            size = DispatcherContext.getInstance().getConfigInt("LOCALQUEUE_MAXSIZE", MAX_KSIZE);//kb
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "DB_STORAGE_MAX_SIZE config info cannot got.");
        }
        return size;
    }


    private class SpaceCleanTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Runs still queued after stop see the cleared flag and do nothing.
                if (isStarted()) {
                    removeMsg();
                }
            } catch (Throwable t) {
                // Catching Throwable keeps the timer thread alive. An escaping exception would end
                // that thread and every later check.
                LogCatUtil.e(LOG_TAG, t.getMessage(), t);
            }
        }

        private void removeMsg() {
            // At or above the limit, 10% is removed. Below it, the two lower thresholds are
            // checked independently, so a file at 85% or more gets both the 5% removal and the
            // timeout removal. With a 5120 KB limit, a 4400 KB file (about 86%) triggers both.
            if (outofMaxSpace()) {
                // 硬删除10%
                QueueStorageService.getInstance().removeIfLackSpace((short)10);
            } else {
                if (useMoreThanPercent(0.85)) {
                    // 软删除5%
                    QueueStorageService.getInstance().removeIfLackSpace((short)5);
                }

                if (useMoreThanPercent(0.75)) {
                    QueueStorageService.getInstance().removeIfTimeout();
                }
            }
        }

        boolean outofMaxSpace() {
            return QueueStorageService.getInstance().getDBFileKBytes() >= getDBSpaceMaxSize();
        }

        boolean useMoreThanPercent(double slot) {
            // The kilobyte size is divided by the limit as a double and compared with a fraction
            // such as 0.75.
            return ((double) QueueStorageService.getInstance().getDBFileKBytes() / getDBSpaceMaxSize()) >= slot;
        }
    }
}
