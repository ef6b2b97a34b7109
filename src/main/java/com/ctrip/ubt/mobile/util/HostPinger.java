/*
 * Probes a host three times with InetAddress.isReachable and passes the mean time of the
 * successful probes to the listener, or -1 when none succeed or the lookup fails. The work runs on
 * the calling thread.
 */
package com.ctrip.ubt.mobile.util;

import java.net.InetAddress;

/**
 * 测量到主机的平均往返时间，失败时回调-1
 */
public class HostPinger {
    private static final String LOG_TAG = "UBTMobileAgent-HostPinger";
    private static final int PING_COUNT = 3;
    private static final int TIMEOUT = 2000;

    public interface HostPingFinishedListener {
        void onHostPingFinished(String hostIp, float averageRtt);
    }

    private HostPingFinishedListener listener;

    public HostPinger(HostPingFinishedListener listener) {
        this.listener = listener;
    }

    public void pingHost(String ip) {
        float averageRtt = -1;
        try {
            InetAddress address = InetAddress.getByName(ip);
            long total = 0;
            int ok = 0;
            for (int i = 0; i < PING_COUNT; i++) {
                long start = System.currentTimeMillis();
                if (address.isReachable(TIMEOUT)) {
                    total += System.currentTimeMillis() - start;
                    ok++;
                }
            }
            if (ok > 0) {
                // Averages only the successful probes: 30 ms and 50 ms with one timeout gives 40.
                averageRtt = (float) total / ok;
            }
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, t.getMessage(), t);
        }
        // The listener is called on failure too, with -1.
        if (listener != null) {
            listener.onHostPingFinished(ip, averageRtt);
        }
    }
}
