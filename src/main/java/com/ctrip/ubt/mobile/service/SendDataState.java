/*
 * Packs queued messages into protobuf Package messages and delivers them over TCP, acknowledging
 * the messages whose package the server accepted. process() checks the network and may hand the
 * whole round to an HTTP sender. Otherwise it splits the message list through
 * makeProtobufPackageData, which groups sub packs by their Common value in the shared
 * packSubPackMap and recursively halves any range whose serialized size exceeds
 * Constant.PROTOBUF_PACK_MAX_SIZE. Each package is gzip-compressed and AES-encrypted inside a
 * MobData envelope, framed, sent, and judged by the code in the reply's header. The real-time
 * helpers reuse the same envelope path for single sub packs, re-queueing them or storing them
 * through the Producer.
 */
package com.ctrip.ubt.mobile.service;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Header;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.GzipUtil;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TcpConnectUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;
import com.squareup.wire.Wire;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.ByteString;

/**
 * One state of the dispatcher: process() does one send round and returns the constant of the state
 * to run next.
 */
public class SendDataState implements IState {
    private final static String LOG_TAG = "UBTMobileAgent-SendDataState";


    /**
     * Scratch map, keyed by Common, that each mergeCommonForSubPackList call clears and refills;
     * makeProtobufData reads it right after the merge, so no other merge may run between those two
     * steps.
     */
    private Map<Common, Package.SubPack> packSubPackMap = new ConcurrentHashMap<>();

    /**
     * Returns the live map, not a copy, so callers see and can change the current merge result.
     */
    public Map<Common, Package.SubPack> getpackSubPackMap() {
        return packSubPackMap;
    }

    private int sendData(String urlAddress, String data) {
        int upLoadResult = 0;
        long startTime = System.currentTimeMillis();
        try {

            String urlString = urlAddress + "?ac=p&" + "d=" + data + "&t=" + System.currentTimeMillis();
            upLoadResult = HttpDownUtil.upload(urlString);
            if (needRetryToSendData(upLoadResult)) {
                upLoadResult = HttpDownUtil.upload(urlString);
            }
        } catch (Throwable t) {
            LogCatUtil.d(LOG_TAG, SystemUtil.getStackTrace(t));
            return 0;
        } finally {
            long endTime = System.currentTimeMillis();
            LogCatUtil.d(LOG_TAG, "try send data cost:" + (endTime - startTime));
        }

        return upLoadResult;
    }


    /**
     * Frames a payload for the TCP server: a four-byte field holding version 1 and a four-byte
     * field holding the payload length are written by NumberUtil and merged ahead of the payload,
     * in that order.
     */
    private byte[] makeTcpSendData(byte[] bytes) {
        byte[] version = new byte[4];
        byte[] dataLength = new byte[4];

        NumberUtil.encodeBigEndian(1, version, 0);
        NumberUtil.encodeBigEndian(bytes.length, dataLength, 0);
        byte[] header = NumberUtil.byteMerge(version, dataLength);
        byte[] sendData = NumberUtil.byteMerge(header, bytes);

        return sendData;
    }


    private boolean convertSendDataReturnCode(int resultCode) {
        boolean bResult = true;

        if (resultCode < HttpURLConnection.HTTP_OK || resultCode >= 300) {
            LogCatUtil.i(LOG_TAG, "HttpURLConnection upload responseCode: " + resultCode);
            bResult = false;
        }

        return bResult;
    }

    private boolean needRetryToSendData(int upLoadResult) {
        boolean needRetry = false;
        if ((upLoadResult < HttpURLConnection.HTTP_OK || upLoadResult >= 300)
                && upLoadResult != HttpURLConnection.HTTP_REQ_TOO_LONG) {
            LogCatUtil.i(LOG_TAG, "Send Fail, Need Retry ToSendData. HTTP ResponseCode: " + upLoadResult);
            needRetry = true;
        }
        return needRetry;
    }

    /**
     * Opens a new TcpConnectUtil connection for every call; when no server can be reached it
     * returns null, which convertResponseCode turns into 0 so callers count the send as failed.
     */
    private byte[] sendTCPData(byte[] data) {
        TcpConnectUtil tcpUtil = new TcpConnectUtil();
        byte[] receiveData = null;

        if (!tcpUtil.createConnection()) {
            LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server list.");
        } else {
            receiveData = tcpUtil.sendTcpReq(data);
        }

        return receiveData;
    }

    /**
     * Sends one sub pack at once, wrapped alone in a Package. It returns false when a send was
     * tried and the reply code was not 200; a package over the size limit is only logged and
     * dropped, and the result stays true.
     */
    public boolean realTimeSendSubPackData(Package.SubPack subpack){
        boolean bResult = true;

        List<Package.SubPack> subPackList = new ArrayList<>();
        subPackList.add(subpack);
        Package packageProtobuf = new Package.Builder().part(subPackList).build();
        byte[] dataBytes = packageProtobuf.toByteArray();

        if (dataBytes.length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            LogCatUtil.d(LOG_TAG, "Discard! Due to packageProtobuf is too long:" + packageProtobuf.toString());
        } else {
            MobData mobdataProtobuf = makeMobData(packageProtobuf);
            byte[] mobdataSerializationBytes = mobdataProtobuf == null ? null : mobdataProtobuf.toByteArray();
            if (mobdataSerializationBytes != null) {
                byte[] sendData = makeTcpSendData(mobdataSerializationBytes);
                byte[] receiveData = sendTCPData(sendData);
                int resCode = convertResponseCode(receiveData);
                bResult = (resCode == 200);
            }
        }
        return bResult;
    }

    /**
     * Builds one Package from msgList[start..end], both ends inclusive, so end must be below
     * msgList.size(). Flag results: OK carries the package and ids; FAIL clears the ids so the
     * caller splits the range; a single oversized message keeps the default Delete flag with its
     * id still listed.
     */
    public UBTPackage makeProtobufData(List<Message> msgList, int start, int end) {
        UBTPackage outter = null;

        if(start>end) {
            return null;
        }

        outter  = new UBTPackage();
        List<Package.SubPack> subpacks = new ArrayList<>();
        // Ids and sub packs are collected in index order, so ids line up with the messages that
        // went into the package.
        for (int j = start; j <= end; j++) {
            Message msg = msgList.get(j);
            outter.ids.add(msg.getId());
            subpacks.add(msg.getSubPack());
        }

        mergeCommonForSubPackList(subpacks);
        // Reads the map that the merge just above filled, so the package holds one merged sub pack
        // per distinct Common.
        Package packageProtobuf = packageSubPackToPackage(packSubPackMap);

        byte[] combinedByteLength = packageProtobuf.toByteArray();
        if (combinedByteLength.length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            if(start == end) {
                LogCatUtil.w(LOG_TAG, "The single SubPack is too long, so discard:" + packageProtobuf.toString());
            } else {
                outter.flag = Flag.FAIL;
                outter.ids.clear();
            }

        } else {
            outter.flag = Flag.OK;
            outter.ubtPackage = packageProtobuf;
        }

        return outter;
    }

    /**
     * Outcome of packing a range: OK is ready to send, FAIL is too large and must be split, Delete
     * is a single message too large to send.
     */
    private enum Flag {
        OK,
        FAIL,
        Delete,
    }

    /**
     * Result holder for one packed range; the private constructor means only this class creates
     * instances, and a fresh one starts with the Delete flag and no package.
     */
    static public class UBTPackage {
        private List<Integer> ids = new ArrayList<>();
        private Package ubtPackage = null;
        private Flag flag = Flag.Delete;

        private UBTPackage() {}

        public List<Integer> getIds() {
            return ids;
        }

        public Package getPackage() {
            return ubtPackage;
        }

        public Flag getFlag() {
            return flag;
        }
    }

    /**
     * Returns null for a null or empty list, otherwise a list of sendable packages covering
     * start..end. A range that packs too large is split at mid and each half is packed again, left
     * before right, so package order follows message order. Example: 0..9 too large gives 0..4 and
     * 5..9; if 0..4 fits it becomes one OK package. Each step shrinks the range, so the recursion
     * ends at single messages at the latest.
     */
    public List<UBTPackage> makeProtobufPackageData(List<Message> msgList, int start, int end) {
        List<UBTPackage> outList = null;

        if(null == msgList || msgList.isEmpty()) {
            return null;
        } else {
            outList = new ArrayList<>();
        }

        if(start > end) {
            return outList;
        }

        // makeProtobufData returns null only when start > end, which the check above already
        // excludes.
        UBTPackage outter = makeProtobufData(msgList, start, end);
        if(outter == null) {
            return outList;
        }
        if(outter.flag == Flag.FAIL) {
            // too large: split the range in halves and pack each separately
            int mid = (start + end) / 2;
            List<UBTPackage> left = makeProtobufPackageData(msgList, start, mid);
            List<UBTPackage> right = makeProtobufPackageData(msgList, mid + 1, end);

            outList.addAll(left);
            outList.addAll(right);

            return outList;
        } else if (outter.flag == Flag.OK) {
            outList.add(outter);

            return outList;
        } else {
            return outList;
        }
    }

    @Override
    public int process() {
        // Load_Queue is returned on every path except the HTTP hand-off, which returns whatever
        // state the HTTP sender chose.
        int nextState = Constant.Load_Queue;

        if (!NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
            LogCatUtil.w("UBTMobileAgent", "Network is not available, so ignore this times send.");
            // Offline: the loaded batch is cleared and the dispatcher goes back to loading the
            // queue instead of trying to send.
            DispatcherContext.getInstance().cleanMessageList();
            return nextState;
        }

        // When the dispatcher asks for HTTP, the whole round is delegated to HTTPSendData and
        // nothing below runs.
        if (DispatcherContext.getInstance().switchTcpToHttp()) {
            HTTPSendData httpSendData = new HTTPSendData();
            nextState = httpSendData.httpSendUBTData();
            return nextState;
        }

        LogCatUtil.d(LOG_TAG, "TCP start send data");
        List<Message> msgList = DispatcherContext.getInstance().getMessageList();

        // An empty list yields null here before the end index of -1 is ever used, so the loop is
        // skipped.
        List<UBTPackage> listForSend = makeProtobufPackageData(msgList, 0, msgList.size() - 1);
        if(listForSend != null) {
            for(UBTPackage item: listForSend) {
                if(item.flag == Flag.OK) {
                    // Each OK package gets its own envelope, connection and reply, so one failed
                    // package does not stop the others.
                    MobData mobdataProtobuf = makeMobData(item.ubtPackage);
                    byte[] mobdataSerializationBytes = mobdataProtobuf == null ? null : mobdataProtobuf.toByteArray();

                    if (mobdataSerializationBytes != null) {
                        byte[] sendData = makeTcpSendData(mobdataSerializationBytes);
                        byte[] receiveData = sendTCPData(sendData);
                        int resCode = convertResponseCode(receiveData);
                        // Only a 200 reply acknowledges the package's message ids; after any other
                        // code or a lost connection those messages stay unacknowledged.
                        if (resCode == 200) {
                            DispatcherContext.getInstance().ack(item.ids);
                        }
                    }
                } else {
                    DispatcherContext.getInstance().ack(item.ids);
                }
            }
        }

        return nextState;
    }

    /**
     * Wraps a package in a MobData envelope: the header gets type 2, a serial number from 1 +
     * (long)(random * 1000000), so in 1..1000000, the agent's vid and the send time. The data is
     * the package bytes, gzip-compressed first and then AES-encrypted. Any error in either step
     * returns null, which every caller treats as nothing to send.
     */
    public MobData makeMobData(Package packageProtobuf) {
        MobData.Builder mobdataBuilder = new MobData.Builder();
        MobData.Header.Builder headerBuilder = new MobData.Header.Builder();
        headerBuilder.type(2);
        headerBuilder.serialno(1 + (long) (Math.random() * 1000000));
        headerBuilder.vid(UBTMobileAgent.getInstance().vid);
        headerBuilder.sendts(System.currentTimeMillis());
        mobdataBuilder.header(headerBuilder.build());
        try {
        	long startTime = System.currentTimeMillis();
            byte[] gizps = GzipUtil.gZipCompress(packageProtobuf.toByteArray());
            byte[] enciphers = AESCipherUtil.encrypt(gizps);
            long endTime = System.currentTimeMillis();
            LogCatUtil.d(LOG_TAG, "makeMobData compress and encipher cost:"+(endTime-startTime));
            mobdataBuilder.data(ByteString.of(enciphers));
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "makeMobData compress or encrypt error!" + SystemUtil.getStackTrace(t));
            return null;
        }
        MobData mobdataProtobuf = mobdataBuilder.build();
        return mobdataProtobuf;
    }

    /**
     * Returns 0 for a null or empty reply, for bytes Wire cannot parse as MobData, and for a reply
     * without a header; otherwise returns the header's code, so callers compare it against 200.
     */
    public int convertResponseCode(byte[] receivedData) {
        int responseCode = 0;

        if (receivedData == null || receivedData.length < 1) {
            return responseCode;
        }

        MobData receiveMobdata = null;
        try {
            Wire wire = new Wire();
            receiveMobdata = wire.parseFrom(receivedData, MobData.class);
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "convertResponseCode error!" + SystemUtil.getStackTrace(e));
        }

        if (receiveMobdata != null && receiveMobdata.header != null) {
            responseCode = receiveMobdata.header.code;
        }

        return responseCode;
    }

    /**
     * Sends a package at once; when the reply is not 200 or the envelope cannot be built, the
     * given sub packs go back to the Producer's real-time queue for a later try. A package over
     * the size limit is only logged, not re-queued.
     */
    public boolean realTimeSendProtobufCachedata(Package packageProtobuf, List<Package.SubPack> sendSubPackData) {
        boolean bResult = true;

        byte[] combinedByteLength = packageProtobuf.toByteArray();
        if (combinedByteLength.length > Constant.PROTOBUF_PACK_MAX_SIZE) {
            LogCatUtil.d(LOG_TAG, "packageProtobuf is too long:" + packageProtobuf.toString());
        } else {
            MobData mobdataProtobuf = makeMobData(packageProtobuf);
            byte[] mobdataSerializationBytes = mobdataProtobuf == null ? null : mobdataProtobuf.toByteArray();

            if (mobdataSerializationBytes != null) {
                byte[] sendData = makeTcpSendData(mobdataSerializationBytes);
                byte[] receiveData = sendTCPData(sendData);
                int resCode = convertResponseCode(receiveData);
                if (resCode != 200) {
                    // re-queue the sub packs for a later send
                    Producer.getInstance().realTimeSendQueueAdd(sendSubPackData);
                }
            } else {
                Producer.getInstance().realTimeSendQueueAdd(sendSubPackData);
            }
        }

        return bResult;
    }

    /**
     * Stores the given sub packs in the database under type m_monitor, version 1, with the TTL the
     * dispatcher holds for that type.
     */
    public void realTimeSendFailSaveToDB(Header header, List<Integer> messageIds, List<Package.SubPack> saveSubPackData){
        String type = null;
        String version = null;
        type = "m_monitor";
        version = "1";
        long ttl = DispatcherContext.getInstance().getTTLByType(type);
        Producer.getInstance().addToDB(type, (short) 99, version, ttl,saveSubPackData); // save to database
    }

    /**
     * Chooses the storage type from the first non-empty list, checked in the order trace, metric,
     * monitor, pv, action; a sub pack holding both traces and actions is stored as m_trace.
     */
    public void realTimeSubPackSaveToDB(Package.SubPack subpack){
        String type = null;
        String version = null;

        if(subpack.trace.size() > 0){
            type = "m_trace";
            version = "3";
        } else if (subpack.metric.size() > 0) {
            type = "m_metric";
            version = "3";
        } else if (subpack.monitor.size() > 0) {
            type = "m_monitor";
            version = "1";
        } else if (subpack.pv.size() > 0) {
            type = "m_pv";
            version = "2";
        } else if (subpack.action.size() > 0) {
            type = "m_action";
            version = "3";
        }
        // The TTL is looked up per type, so each kind of record keeps the expiry configured for
        // it.
        long ttl = DispatcherContext.getInstance().getTTLByType(type);

        List<Package.SubPack> subPackList = new ArrayList<>();
        subPackList.add(subpack);
        Producer.getInstance().addToDB(type, (short) 99, version, ttl, subPackList); //save to database
    }

    /**
     * Merges sub packs whose Common values compare equal into one sub pack per Common, skipping
     * null entries. Each input adds only its first non-empty list, checked in the order action,
     * trace, monitor, pv, metric, hybrid, appended after what is already merged. Example: two sub
     * packs with the same Common and two actions each give one sub pack with four actions in input
     * order.
     */
    public void mergeCommonForSubPackList(List<Package.SubPack> subpacks) {
        // Clearing first keeps sub packs from an earlier batch out of this one.
        packSubPackMap.clear();
        
        for(int i=0; i<subpacks.size(); i++) {
            Package.SubPack subPackData = subpacks.get(i);
            if (subPackData != null) {
                Package.SubPack subpackMultiField = packSubPackMap.get(subPackData.common);
                if(subpackMultiField == null) {
                    // The first sub pack seen for a Common starts an empty sub pack that carries
                    // only that Common.
                    subpackMultiField = new Package.SubPack.Builder().common(subPackData.common).build();
                }

                if (subPackData.action.size() > 0) {
                    List<UserAction> userActionList = new ArrayList<>();
                    userActionList.addAll(subpackMultiField.action);
                    userActionList.addAll(subPackData.action);
                    // Wire messages cannot be changed in place, so each append builds a new sub
                    // pack from a copy of the old one.
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).action(userActionList).build();
                } else if (subPackData.trace.size() > 0) {
                    List<UserTrace> userTraceList = new ArrayList<>();
                    userTraceList.addAll(subpackMultiField.trace);
                    userTraceList.addAll(subPackData.trace);
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).trace(userTraceList).build();
                } else if (subPackData.monitor.size() > 0) {
                    List<Monitor> userMonitorList = new ArrayList<>();
                    userMonitorList.addAll(subpackMultiField.monitor);
                    userMonitorList.addAll(subPackData.monitor);
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).monitor(userMonitorList).build();
                } else if (subPackData.pv.size() > 0) {
                    List<PageView> userPVList = new ArrayList<>();
                    userPVList.addAll(subpackMultiField.pv);
                    userPVList.addAll(subPackData.pv);
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).pv(userPVList).build();
                } else if (subPackData.metric.size() > 0) {
                    List<UserMetric> userMetricList = new ArrayList<>();
                    userMetricList.addAll(subpackMultiField.metric);
                    userMetricList.addAll(subPackData.metric);
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).metric(userMetricList).build();
                } else if(subPackData.hybrid.size() > 0) {
                    List<Hybrid> userHybridList = new ArrayList<>();
                    userHybridList.addAll(subpackMultiField.hybrid);
                    userHybridList.addAll(subPackData.hybrid);
                    subpackMultiField = new Package.SubPack.Builder(subpackMultiField).hybrid(userHybridList).build();
                }
                // Storing under the same Common replaces the earlier merged sub pack with the
                // larger one.
                packSubPackMap.put(subPackData.common, subpackMultiField);
            }
        }

    }

    /**
     * The parts come out in the map's iteration order, which for a ConcurrentHashMap need not
     * match the order the messages were in.
     */
    private Package packageSubPackToPackage(Map<Common,Package.SubPack> subPackMap) {
        Package.Builder packageBuilder = new Package.Builder();
        List<Package.SubPack> subPackList = new ArrayList<>();
        for (Common key : subPackMap.keySet()) {
            subPackList.add(subPackMap.get(key));
        }
        packageBuilder.part(subPackList);

        return packageBuilder.build();
    }

    private String getEndPoint(){
        String endPoint = DispatcherContext.getInstance().getConfigString("DISPATCH_URL", "");
        if (TextUtils.isEmpty(endPoint)) {
            endPoint = UBTInitiator.getInstance().getDefaultDispatchURL();
        }
        if (TextUtils.isEmpty(endPoint)) {
            LogCatUtil.e(LOG_TAG, "Cannot Got DISPATCH_URL, And Default DISPATCH_URL is Empty.");
            endPoint = "";
        }
        return endPoint;
    }
}
