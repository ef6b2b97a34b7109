/*
 * Collects a trace code, a priority and string tags, then hands them in one call to the
 * UBTMobileAgent singleton's trace method. Callers construct it, may change the priority and merge
 * tags, and then call send. Nothing here prevents send from being called more than once.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 灵活的动作标示UBTObject，示例如下：
 * <pre>
 *     UBTObject ubtObject = new UBTObject("key01", priority);
 *     ubtObject.setPriority(priority);//Optional
 *     ubtObject.attach(data);//Optional
 *     ubtObject.send();
 * </pre>
 */
public class UBTObject {
    private static final String LOG_TAG = "UBTMobileAgent-" + UBTObject.class.getSimpleName();

    private String code;
    private short priority;
    /**
     * Tags build up across attach calls. A later value for an existing key replaces the earlier
     * one, as HashMap putAll does.
     */
    private Map<String, String> tagData;

    public UBTObject(String ubtCode, short ubtDefaultPriority) {
        code = ubtCode;
        priority = ubtDefaultPriority;
        tagData = new HashMap<String, String>();
    }

    public void setPriority(short ubtPriority) {
        priority = ubtPriority;
    }

    public void attach(Map<String, String> data) {

        try{
            // Null or empty maps are skipped. Any exception thrown while copying is logged and
            // swallowed, and the debug line below is logged either way.
            if(data != null && data.size() >= 1) {
                tagData.putAll(data);
            }
        } catch (Throwable e){
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        LogCatUtil.d(LOG_TAG, "UBTObject attach data");
    }

    public void send() {
        // The tag map object itself is passed rather than copied here, so tags attached after one
        // send are still present for the next send.
        UBTMobileAgent.getInstance().trace(code, tagData, priority);
        LogCatUtil.d(LOG_TAG, "UBTObject send data。 code:" + code);
    }
}
