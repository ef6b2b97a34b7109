/*
 * Collects one request's sizes, business code and elapsed time in public fields that a caller
 * fills, then trackMonitor sends them as string tags under o_pms_api_request with totalInterval as
 * the value; unfilled fields go out as empty strings and 0.
 */
package ctrip.business.comm.ubt;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录一次API请求的耗时与大小，上报UBT监控
 */
public class UBTTaskMonitor {
    public String requestSize = "";
    public String responseSize = "";
    public String businessCode = "";
    public long totalInterval = 0;

    public void trackMonitor(boolean success) {
        Map<String, String> tags = new HashMap<String, String>();
        tags.put("serviceCode", businessCode);
        tags.put("requestSize", requestSize);
        tags.put("responseSize", responseSize);
        tags.put("success", String.valueOf(success));
        UBTMobileAgent.getInstance().trackMonitor("o_pms_api_request", totalInterval, tags);
    }
}
