/*
 * Times one download of the configured CDN check URL and reports the elapsed milliseconds as a
 * metric, tagged with the URL and whether a body came back.
 */
package com.ctrip.ubt.mobile.metric;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.HttpDownUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置了CDN_CHECK_URL时，测一次下载耗时并上报
 */
public class CDNCheck {
    private static final CDNCheck INSTANCE = new CDNCheck();
    private boolean isInited = false;

    private CDNCheck() {
    }

    public static CDNCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (isInited) {
            return;
        }
        // This is set before the URL check, so an empty config also marks the check as done, and
        // later calls return at once.
        isInited = true;
        String url = DispatcherContext.getInstance().getConfigString("CDN_CHECK_URL", "");
        if (url == null || url.trim().length() == 0) {
            return;
        }
        long start = System.currentTimeMillis();
        String body = HttpDownUtil.download(url);
        Map<String, String> tags = new HashMap<String, String>();
        tags.put("url", url);
        // download returns null on any error or non-2xx status, and that is reported as false.
        tags.put("success", String.valueOf(body != null));
        UBTMobileAgent.getInstance().sendMetric("fx.ubt.mobile.cdn.check", System.currentTimeMillis() - start, tags);
    }
}
