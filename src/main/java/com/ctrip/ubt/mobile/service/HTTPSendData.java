/*
 * Builds JSON upload packages from tracking records, encrypts them with AESCipherUtil, compresses
 * them with LZ77Util and sends each one as the d query parameter of a URL built on the endpoint
 * from getEndPoint. Queued sends take messages from DispatcherContext, group them by header in
 * messageListToUBTCache, and split each group with makePackageData and makeData into packages
 * under Constant.PACK_MAX_SIZE. Each package goes through sendData, and the bodies it holds are
 * acked back to DispatcherContext after a send or a discard. The real-time paths do the same
 * encrypt, compress and send steps for one record or for a header-to-bodies map. When a real-time
 * cache send fails, its sub-packs go back to the Producer.
 */
package com.ctrip.ubt.mobile.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.Body;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Header;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.ProtobufToUBTData;
import com.ctrip.ubt.mobile.common.UBTData;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LZ77Util;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class HTTPSendData {
    private static final String LOG_TAG = "UBTMobileAgent-HTTPSendData";

    /**
     * Delete is only the initial flag of a new package; makeData always replaces it with OK or
     * FAIL.
     */
    private enum Flag {OK, FAIL, Delete}

    /**
     * Holds one upload unit: the JSON text, the IDs of the bodies inside it (used for acking),
     * whether it was built from hybrid records, and the size verdict from makeData.
     */
    public static class UBTPackage {
        private List<Integer> ids = new ArrayList<Integer>();
        private String json = null;
        private Flag flag = Flag.Delete;
        private boolean isHybrid = false;

        private UBTPackage() {
        }

        public List<Integer> getIds() {
            return ids;
        }

        public String getJson() {
            return json;
        }

        public Flag getFlag() {
            return flag;
        }

        public boolean getIsHybrid() {
            return isHybrid;
        }
    }

    /**
     * Returns the HTTP status of the upload, with at most one identical retry, or 0 if anything
     * throws. Callers treat 0 like any other non-2xx code. The finally block logs the elapsed time
     * whether the call returns or fails.
     */
    private int sendData(String host, String sendDataString, boolean isRealTimeSend, boolean isHybrid) {
        long start_time = System.currentTimeMillis();

        // The realtime query flag is "1" for the real-time paths and "0" for the queued path in
        // httpSendUBTData. The ac flag is "h" for hybrid packages and "p" for all others.
        String realTimeCode = "0";
        if (isRealTimeSend) {
            realTimeCode = "1";
        }
        String ac = "p";
        if (isHybrid) {
            ac = "h";
        }

        try {
        	// The compressed payload travels inside the URL, so a large package can make the URL
        	// too long. That is why status 414 gets special handling throughout the class.
        	String transferUrl = host + "?ac=" + ac + "&d=" + sendDataString + "&t=" + System.currentTimeMillis() + "&realtime=" + realTimeCode;

            int return_code = HttpDownUtil.upload(transferUrl);
            // A retry reuses the same URL, timestamp included, and its result replaces the first
            // status.
            if (needRetryToSendData(return_code)) {
                return_code = HttpDownUtil.upload(transferUrl);
            }
            return return_code;
        } catch (Throwable e) {
            LogCatUtil.d(LOG_TAG, SystemUtil.getStackTrace(e));
        } finally {
            long currentTime = System.currentTimeMillis();
            LogCatUtil.d(LOG_TAG, "try send data cost:" + (currentTime - start_time));
        }
        return 0;
    }

    /**
     * Only 2xx counts as success. For example, 0 (returned by sendData on an exception), 304 and
     * 500 all give false and are logged.
     */
    public boolean convertSendDataReturnCode(int returnCode) {
        if (returnCode >= 200 && returnCode < 300) {
            return true;
        }
        LogCatUtil.i(LOG_TAG, "HttpURLConnection upload responseCode: " + returnCode);
        return false;
    }

    /**
     * Any non-2xx code triggers a retry except 414 (Request-URI Too Long). The payload is in the
     * URL, so resending it unchanged would hit the same limit.
     */
    public boolean needRetryToSendData(int returnCode) {
        boolean isNeedRetry = false;
        if(returnCode < 200 || returnCode >= 300) {
            if(returnCode != 414)
                isNeedRetry = true;
        }
        if(isNeedRetry)
            LogCatUtil.i(LOG_TAG, "Send Fail, Need Retry ToSendData. HTTP ResponseCode: " + returnCode);
        return isNeedRetry;
    }


    /**
     * Sends one record at once without the queue and returns whether the server answered 2xx. It
     * returns false when no endpoint is available, true for a null record, and true when
     * encryption or compression throws.
     */
    public boolean realTimeSendUBTData(UBTData data) {
        boolean bResult = true;
        String host = getEndPoint();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (data == null) {
            return true;
        }

        UBTPackage ubt_package = new UBTPackage();

        List<Object> all_root_list = new ArrayList<Object>();
        // A hybrid record contributes its data only when that data list has exactly one element.
        // In that case the JSON is a flat array holding that element.
        if("m_hybrid".equals(data.getHeader().getType())){
            List<Object> hybrid_array =  data.getBody().getData();
            if(hybrid_array.size() == 1){
                Object one_hybrid = hybrid_array.get(0);
                all_root_list.add(one_hybrid);
            }
            ubt_package.isHybrid = true;
        }else{
            // Non-hybrid layout is [[type, version], common, [bodyData]], the same shape makeData
            // builds for a range of bodies.
            List<Object> basic_infos_array = new ArrayList<Object>();
            all_root_list.add(basic_infos_array);

            Header header = data.getHeader();
            basic_infos_array.add(header.getType());
            basic_infos_array.add(header.getVersion());

            Object common = header.getCommon();
            all_root_list.add(common);

            List<Object> main_array = new ArrayList<Object>();
            all_root_list.add(main_array);
            Body body = data.getBody();
            Object json_array = body.getData();
            main_array.add(json_array);
        }

        ubt_package.json = JSON.toJSONString(all_root_list);

        // An oversized real-time package is only logged; it is still encrypted and sent.
        if (ubt_package.json.length() > Constant.PACK_MAX_SIZE) {
            LogCatUtil.w(LOG_TAG, "RealTimeSend pkg is too long:" + ubt_package.json);
        }

        byte[] encrypt_array = null;
        String compress_json = null;
        try {
            encrypt_array = AESCipherUtil.encrypt(ubt_package.json.getBytes());
            long current_time = System.currentTimeMillis();
            compress_json = LZ77Util.getInstance().compress(encrypt_array);
            LogCatUtil.d(LOG_TAG, "RealTimeSend compress cost:" + (System.currentTimeMillis() - current_time));
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "RealTimeSend compress or encrypt error!" + t.getMessage());
            return true;
        }

        try {
            if (compress_json != null) {
                int returnCode = sendData(host, compress_json, true, ubt_package.isHybrid);
                bResult = convertSendDataReturnCode(returnCode);
            } else {
                LogCatUtil.e(LOG_TAG, "After encrypt and compress, the data is null!");
                return false;
            }
        } catch (Throwable e) {
            // a failed send counts as not sent
            return false;
        }
        return bResult;
    }

    /**
     * Sends every package built from the cache, skipping those whose encryption or compression
     * fails. If any package returns a code other than 2xx or 414, the whole sendSubPackData list
     * is handed back to the Producer once, not just the failed part. It returns false only when no
     * endpoint exists; otherwise it returns true.
     */
    public boolean realTimeSendCacheData(Map<Header, List<Body>> cache /**Header Data**/, List<SubPack> sendSubPackData /**for sendFailData**/) {
        LogCatUtil.d(LOG_TAG, "RealTime Send Cache Data");
        boolean bRet = false;
        boolean sendFailed = false;
        String host = getEndPoint();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        for (Entry<Header, List<Body>> entry : cache.entrySet()) {
            Header header = entry.getKey();
            List<Body> bodies = entry.getValue();
            long current_time = System.currentTimeMillis();
            // Passing 0 and size-1 covers every body under this header. An empty body list gives
            // start 0 and end -1, which yields no packages.
            List<UBTPackage> packages = makePackageData(header, bodies, 0, bodies.size() - 1);
            LogCatUtil.d(LOG_TAG, "RealTimeSendCacheData json cost:" + (System.currentTimeMillis() - current_time));
            for (UBTPackage aPackage : packages) {
                if (aPackage.flag == Flag.OK) {
                    byte[] encrypt_array = null;
                    String compress_json = null;
                    try {
                        encrypt_array = AESCipherUtil.encrypt(aPackage.json.getBytes());
                        current_time = System.currentTimeMillis();
                        compress_json = LZ77Util.getInstance().compress(encrypt_array);
                        LogCatUtil.d(LOG_TAG, "RealTimeSendCacheData compress cost:" + (System.currentTimeMillis() - current_time));
                        if (compress_json == null) {
                            continue;
                        }
                    } catch (Throwable e) {
                        LogCatUtil.e(LOG_TAG, "RealTimeSendCacheData compress or encrypt error!" + SystemUtil.getStackTrace(e));
                        continue;
                    }
                    int returnCode = sendData(host, compress_json, true, aPackage.isHybrid);
                    // A 414 package is dropped for good: it neither sets sendFailed nor gets
                    // re-queued.
                    if (returnCode == 414){
                        LogCatUtil.i(LOG_TAG, "RealTimeSendCacheData sendData returnCode:" + returnCode + ", discard this data.");
                    } else if(!convertSendDataReturnCode(returnCode)){
                        // 发送失败后再缓存一次
                        LogCatUtil.i(LOG_TAG, "RealTimeSendCacheData sendData returnCode:" + returnCode + ", save to DB.");
                        sendFailed = true;
                    }
                } else {
                    LogCatUtil.i(LOG_TAG, "RealTimeSendCacheData package fail, so discard this data.");
                }
            }
        }
        if (sendFailed) {
            // Runs once after all entries, so several failed packages still re-queue the list a
            // single time.
            Producer.getInstance().realTimeSendQueueAdd(sendSubPackData);
        }
        return true;
    }

    /**
     * Drains the dispatcher's message list in one pass and always returns Constant.Load_Queue,
     * even when no endpoint is available or nothing was sent.
     */
    public int httpSendUBTData() {
        LogCatUtil.d(LOG_TAG, "Http start send data");
        String HOSTNAME = getEndPoint();

        if (TextUtils.isEmpty(HOSTNAME)) {
            return Constant.Load_Queue;
        }
        List<Message> messages = DispatcherContext.getInstance().getMessageList();
        // A null cache means the message list was null or empty, so the loop is skipped.
        Map<Header, List<Body>> cache = messageListToUBTCache(messages);

        if (cache != null) {
            for (Entry<Header, List<Body>> entry : cache.entrySet()) {
                Header header = entry.getKey();
                List<Body> bodies = entry.getValue();
                long current_time = System.currentTimeMillis();
                List<UBTPackage> packages = makePackageData(header, bodies, 0, bodies.size() - 1);
                LogCatUtil.d(LOG_TAG, "json cost:" + (System.currentTimeMillis() - current_time));
                for (UBTPackage aPackage : packages) {
                    if (aPackage.flag == Flag.OK) {
                        byte[] encrypt_array = null;
                        String compress_json = null;
                        try {
                            encrypt_array = AESCipherUtil.encrypt(aPackage.json.getBytes());
                            current_time = System.currentTimeMillis();
                            compress_json = LZ77Util.getInstance().compress(encrypt_array);
                            LogCatUtil.d(LOG_TAG, "compress cost:" + (System.currentTimeMillis() - current_time));
                        } catch (Throwable e) {
                            LogCatUtil.e(LOG_TAG, "compress or encrypt error!" + SystemUtil.getStackTrace(e));
                            // Bodies whose package cannot be encrypted or compressed are acked
                            // anyway. compress_json stays null, so the send step below is skipped.
                            DispatcherContext.getInstance().ack(header, aPackage.ids);
                        }
                        if (compress_json != null) {
                            int returnCode = sendData(HOSTNAME, compress_json, false, aPackage.isHybrid);
                            // A 2xx or a 414 acks the package's body IDs. Any other code leaves
                            // them unacked.
                            if(convertSendDataReturnCode(returnCode) || returnCode == 414){
                                DispatcherContext.getInstance().ack(header, aPackage.ids);
                            }
                        }
                    } else {
                        DispatcherContext.getInstance().ack(header, aPackage.ids);
                    }
                }
            }
        }
        return Constant.Load_Queue;
    }

    /**
     * Converts each message of a known type (m_pv, m_metric, m_monitor, m_action, m_trace,
     * m_hybrid) into UBTData and groups the bodies under their header as the map key. Messages of
     * any other type, or whose conversion throws, are skipped without stopping the loop.
     */
    private Map<Header, List<Body>> messageListToUBTCache(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        Map<Header, List<Body>> cache = null;
        cache = new ConcurrentHashMap<Header, List<Body>>();
        try {
            for (Message msg : messages) {
                try {
                    UBTData ubtData = null;
                    String type = msg.getType();
                    if (type.equals("m_pv")) {
                        ubtData = ProtobufToUBTData.makePV(msg);
                    } else if (type.equals("m_metric")) {
                        ubtData = ProtobufToUBTData.makeMetric(msg);
                    } else if (type.equals("m_monitor")) {
                        ubtData = ProtobufToUBTData.makeMonitor(msg);
                    } else if (type.equals("m_action")) {
                        ubtData = ProtobufToUBTData.makeAction(msg);
                    } else if (type.equals("m_trace")) {
                        ubtData = ProtobufToUBTData.makeTrace(msg);
                    } else if(type.equals("m_hybrid") ){
                        ubtData = ProtobufToUBTData.makeHybrid(msg);
                    }
                    if (ubtData != null) {
                        // The message ID is set on the UBTData before its body is stored, so the
                        // body can later be acked by ID.
                        ubtData.setID(msg.getId());
                        List<Body> v = cache.get(ubtData.getHeader());
                        // The first body for a header creates its list; later bodies whose header
                        // matches that key are appended in message order.
                        if (v == null) {
                            v = new ArrayList<Body>();
                            cache.put(ubtData.getHeader(), v);
                        }
                        v.add(ubtData.getBody());
                    }
                } catch (Exception e) {
                    LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + e.getStackTrace());
                }
            }

        } catch (Exception ee) {
            LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + ee.getStackTrace());
        }
        return cache;
    }

    /**
     * Serializes bodies start..end inclusive into one package and records their IDs. It returns
     * null when start > end. When the JSON exceeds Constant.PACK_MAX_SIZE, a multi-body range is
     * marked FAIL and its IDs are cleared so the caller can split it.
     */
    public UBTPackage makeData(Header header, List<Body> bodies, int start, int end){
        if (start > end) {
            return null;
        }
        UBTPackage ubt_package = new UBTPackage();

        List<Object> all_root_list = new ArrayList<Object>();
        if("m_hybrid".equals(header.getType())){
            for (int i = start; i <= end; i++) {
                Body body = bodies.get(i);
                List<Object> hybrid_array =  body.getData();
                // Hybrid bodies whose data list does not hold exactly one element add nothing to
                // the JSON, but their IDs are still recorded.
                if(hybrid_array.size() == 1){
                    Object one_hybrid = hybrid_array.get(0);
                    all_root_list.add(one_hybrid);
                }
                ubt_package.ids.add(body.getID());
            }
            ubt_package.json = JSON.toJSONString(all_root_list);
            ubt_package.isHybrid = true;
        }else{
            List<Object> basic_infos_array = new ArrayList<Object>();
            all_root_list.add(basic_infos_array);
            basic_infos_array.add(header.getType());
            basic_infos_array.add(header.getVersion());
            Object common = header.getCommon();
            all_root_list.add(common);

            List<Object> main_array = new ArrayList<Object>();
            all_root_list.add(main_array);
            for (int i = start; i <= end; i++) {
                Body body = bodies.get(i);
                Object json_array = body.getData();
                main_array.add(json_array);
                ubt_package.ids.add(body.getID());
            }
            ubt_package.json = JSON.toJSONString(all_root_list);
        }

        if (ubt_package.json.length() > Constant.PACK_MAX_SIZE) {
            // A single body cannot be split further, so an oversized one is marked OK and sent at
            // full size with a warning. This case also ends the recursion in makePackageData.
            if (start == end) {
                ubt_package.flag = Flag.OK;
                LogCatUtil.w(LOG_TAG, "pkg is too long:" + ubt_package.json);
            } else {
                ubt_package.flag = Flag.FAIL;
                ubt_package.ids.clear();
            }
        } else {
            ubt_package.flag = Flag.OK;
        }
        return ubt_package;
    }


    /**
     * Splits bodies start..end by halving until each part fits, and returns only OK packages in
     * body order. For example, range 0..4 fails and splits at mid (0+4)/2 = 2 into 0..2 and 3..4.
     * If 0..2 also fails, it splits into 0..1 and 2..2. Because a one-body range is always OK, the
     * recursion always ends.
     */
    private List<UBTPackage> makePackageData(Header header, List<Body> bodies, int start, int end) {
        List<UBTPackage> list = new ArrayList<UBTPackage>();
        if(start <= end) {
            UBTPackage ubt_package = makeData(header, bodies, start, end);
            if (ubt_package != null) {
                if (ubt_package.flag == Flag.FAIL) {
                    int mid = (start + end) / 2;
                    List<UBTPackage> ubt_package_l = makePackageData(header, bodies, start, mid);
                    List<UBTPackage> ubt_package_r = makePackageData(header, bodies, mid + 1, end);
                    list.addAll(ubt_package_l);
                    list.addAll(ubt_package_r);
                } else if(ubt_package.flag == Flag.OK){
                    list.add(ubt_package);
                }
            }
        }
        return list;
    }
    
    /**
     * Resolves the upload URL from the debug URL, the configured DISPATCH_URL, and the initiator's
     * default URL. If no URL is found it returns an empty string, and every send path stops when
     * it sees that value.
     */
    public String getEndPoint() {
        String HOSTURL = DebugUtil.getHTTPDebugUrl();
        if (HOSTURL == "") {
            HOSTURL = DispatcherContext.getInstance().getConfigString("DISPATCH_URL", "");
            // The config value is checked first and the initiator default is used only when the
            // config has no DISPATCH_URL.
            if (TextUtils.isEmpty(HOSTURL)){
                HOSTURL = UBTInitiator.getInstance().getDefaultDispatchURL();
            }
            if (TextUtils.isEmpty(HOSTURL)) {
                LogCatUtil.e(LOG_TAG, "Cannot Got DISPATCH_URL, And Default DISPATCH_URL is Empty.");
                return "";
            }
        }
        return HOSTURL;
    }
}
