/*
 * Measures app launch time from when LoadTimeMetric's class is initialised until the main thread
 * runs the first task posted by init. Five seconds later it reports that value as a metric. It
 * also reports the time since a given last action when that time is positive. The class is a
 * single shared instance, and only the first init call schedules anything.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.os.Handler;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;

public class LoadTimeMetric {
    private static final String LOG_TAG = "UBTMobileAgent-" + LoadTimeMetric.class.getSimpleName();

    private static LoadTimeMetric INSTANCE = new LoadTimeMetric();

    private Context mContext;
    /**
     * Because the field is static, it is fixed when the class is initialised, and that moment
     * marks the start of the measurement. If the class is first touched later, the measured load
     * time is shorter.
     */
    private static final long loadStartTime = System.currentTimeMillis();
    private static long loadTime = -1;
    /**
     * Set only after the task has been posted, so later init calls do nothing.
     */
    private boolean isInited = false;

    private LoadTimeMetric() {
    }

    public static LoadTimeMetric getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final long lastActionTime) {
        if (!isInited) {
            mContext = context;
            // Posting to the main looper makes the measurement end only when the main thread
            // reaches this message, after any work already queued ahead of it.
            final Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadTime = System.currentTimeMillis() - loadStartTime;
                    LogCatUtil.d(LOG_TAG, "loadTime:" + loadTime);

                    // For example, with loadTime = 1200 ms the launch metric of 1200 goes out
                    // about 5000 ms after it is measured. The reuse time is computed at send time,
                    // so it includes that 5-second delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //发送Metrics数据
                            UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.launch", loadTime, null);
                            // A value of zero or less means there was no earlier action, so the
                            // reuse metric is skipped.
                            if (lastActionTime > 0) {
                                final long reuseTime = System.currentTimeMillis() - lastActionTime;
                                UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.visitor.reuse", reuseTime, null);
                            }
                        }
                    }, 5000);

                }
            });
            isInited = true;
        }
    }


    /**
     * Returns -1 until the posted main-thread task has run.
     */
    public long getLoadTime() {
        return loadTime;
    }
}
