/*
 * Collects user actions, metrics, monitors, traces, native page views and hybrid JS logs as
 * protobuf SubPacks, adds app and device context, and routes each one to a local queue, a database
 * or an immediate sender. init must run first: it loads config, opens the sequence-number files,
 * restores vid, session id and page-view id, and registers a network receiver. Until
 * DispatcherContext reports init complete, most send methods drop their input. A typical record
 * passes argument checks and checkEvent's rate limits, then gets a sequence number, session id and
 * page-view id, and finally goes through fillCommonDataToProtobuf and addToProtobufSend. Shared
 * mutable state covers the current page id, the page-view and session counters, the last action
 * time and a stack holding the latest native page view.
 */
package com.ctrip.ubt.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.DeltaMetricModel;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.ProtobufToUBTData;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.metric.CDNCheck;
import com.ctrip.ubt.mobile.metric.ErrorCollection;
import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.queue.RealTimeSendQueueProtobuf;
import com.ctrip.ubt.mobile.service.HTTPSendData;
import com.ctrip.ubt.mobile.service.QueueStorageService;
import com.ctrip.ubt.mobile.service.RealTimeSendService;
import com.ctrip.ubt.mobile.service.SendDataState;
import com.ctrip.ubt.mobile.util.ConnectionIPByPing;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.MsgSequenceNumFile;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobile.util.UUIDUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * public method class
 */
public class UBTMobileAgent implements UBTAgent {

    /**
     * init sets appID and clientCode, and every Common block carries them. A repeated init call
     * still replaces clientCode but nothing else.
     */
    private String appID, clientCode;
    /**
     * Visitor id produced by UUIDUtil during initBaseParameter. It is null before init, and
     * addPackProtobuf passes it as the vid of every pack unless a metric supplies its own vid tag.
     */
    public String vid;

    /**
     * Set by init. Only the main process advances the session and page-view counters; other
     * processes read UBT_SID and UBT_PVID from shared config instead.
     */
    private volatile boolean runInMainProcess;
    /**
     * Session counter, created in initBaseParameter from the persisted UBT_SID config (default 0).
     * getAndUpdateSID increments it when the session expires.
     */
    private AtomicInteger sid;

    /**
     * Three independent persisted counters. The first is shared by actions, metrics, traces, page
     * views and startHybridPage; the second is used only by trackMonitor; the third only by
     * trackJSLog.
     */
    private MsgSequenceNumFile msgSequenceNumFile;
    private MsgSequenceNumFile monitorSequenceNumFile;
    private MsgSequenceNumFile hybridSequenceNumFile;

    /**
     * Runs on each connectivity broadcast registered in init. It refreshes server IPs by ping only
     * in the main process and only while a network is connected. In every case it rewrites the
     * "access" meta entry, so packs built afterwards report the new network type.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (runInMainProcess && NetworkUtil.isNetworkConnected(context)) {
                    //网络可用时刷新 IP
                    ConnectionIPByPing.getInstance().refreshIPByPing();
                }

                String access = SystemInfoMetric.getNetType(context);
                // meta is the agent block that fillCommonDataToProtobuf copies into every pack, so
                // this change reaches only packs built after it.
                meta.put("access", access);
                LogCatUtil.i("UBTMobileAgent", "networkChangeReceiver on receive, network change to:" + access);
            } catch (Throwable t) {
                LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
            }
        }
    };

    /**
     * Id of the most recent native or hybrid page. Actions, metrics, monitors and traces use it as
     * their page, and the next page view uses it as prevpage. "undefine" means no page has been
     * started.
     */
    private volatile String prevPageID = "undefine";
    /**
     * Last page-view id issued in this process, -1 before any. initBaseParameter replaces this
     * object with one seeded from UBT_PVID, so it is not final.
     */
    private AtomicInteger prevPageViewID = new AtomicInteger(-1);

    /**
     * Type passed to the previous checkEvent call. checkEvent compares against it to count
     * consecutive repeats of one type.
     */
    private volatile String prevEventType = "";

    /**
     * Environment given to init. processURL reads it for the debug payload and calls toString on
     * it, so it must be set first.
     */
    private Environment currentEnv;

    /**
     * private constructor （保证唯一实例）
     */
    private UBTMobileAgent() {
    }

    /**
     * do statistics
     */
    private AtomicLong maxRepeatStat = new AtomicLong(0);
    /**
     * Number of checkEvent calls seen within currentStatSecond. The repeat counter above it counts
     * consecutive calls with the same type key.
     */
    private AtomicLong maxPerSecondStat = new AtomicLong(0);
    /**
     * Epoch seconds of the window that maxPerSecondStat is counting. checkEvent moves it forward
     * when the clock reaches a later second.
     */
    private long currentStatSecond = System.currentTimeMillis() / 1000;

    /**
     * 获取唯一实例
     *
     * @return UBTMobileAgent
     */
    public static UBTMobileAgent getInstance() {
        // The enum constant builds the single agent when InstanceEnum is first loaded, so every
        // caller gets the same object without explicit locking.
        return InstanceEnum.UBTMobileAgent.instance;
    }

    /**
     * Adds entries with non-empty keys to envMap, and later calls overwrite equal keys. A null or
     * empty map does nothing. Values stay as objects until fillCommonDataToProtobuf turns them
     * into custvars with String.valueOf, and only for packs built with hasEnv true.
     */
    @Override
    /**
     * add global vars
     */
    public void setGlobalVars(Map<String, Object> map) {
    	try {
	        if (map == null || map.isEmpty()) {
	            return;
	        }
	        for (Map.Entry<String, Object> entry : map.entrySet()) {
	            if (!TextUtils.isEmpty(entry.getKey())) {
	                envMap.put(entry.getKey(), entry.getValue());
	            }
	        }
    	} catch (Throwable t) {
    		LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
    	}
    }

    /**
     * check event
     */
    private boolean checkEvent(String type) {
        // Rate limit shared by all record types; the type argument is a fixed key such as
        // "m_action", not the caller's event name. It returns false at once when init is
        // incomplete or config disables adding events. It then applies a consecutive-repeat limit
        // and a per-second limit. The per-second step runs last: the first call in a new second
        // resets both counters and returns true, even if the repeat step had rejected it.
        boolean result = true;

        if (!DispatcherContext.getInstance().contextInitHasComplete() ||
                DispatcherContext.getInstance().addEventDisabled()) {
            LogCatUtil.d("UBTMobileAgent", "Context Init not Complete or Server Set UBT-SDK DISABLED...");
            result = false;
            return result;
        }

        // A different key starts a new run, so the count restarts at 1 for this call.
        if (prevEventType == null || !prevEventType.equalsIgnoreCase(type)) {
            prevEventType = type;
            maxRepeatStat.getAndSet(1);
        } else {
            // Example with the default limit of 200: the 201st consecutive call with the same key
            // is rejected.
            long value = maxRepeatStat.incrementAndGet();
            long maxRepeat = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXREPEAT", 200);
            if (value > maxRepeat) {
                result = false;
                // Only the first 50 rejections beyond the limit report a dataloss metric, so calls
                // 201 to 250 report and later ones do not. sendMonitorMetric bypasses checkEvent,
                // so these reports are not rate-limited themselves.
                if (value <= maxRepeat + 50) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.Repeat_Num.incrementAndGet(), MsgLoseMetric.RepeatMetricTag);
                }
            }
        }

        long curTimeSecond = System.currentTimeMillis() / 1000;
        // Moving into a later second opens a fresh window. The counter is set to 0 here, so this
        // call is not counted in the new window.
        if (curTimeSecond > currentStatSecond) {
            currentStatSecond = curTimeSecond;
            maxPerSecondStat.getAndSet(0);
            maxRepeatStat.getAndSet(1);
            result = true;
        } else {
            // Within the same second, the 101st call is rejected with the default of 100. Calls
            // 101 to 150 each report a dataloss metric, capped the same way as the repeat limit.
            long maxPerSecond = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXPERSECOND", 100);
            long value = maxPerSecondStat.incrementAndGet();
            if (value > maxPerSecond) {
                result = false;
                if (value <= maxPerSecond + 50) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.MaxPerSec_Num.incrementAndGet(), MsgLoseMetric.MaxPerSecMetricTag);
                }
            }
        }

        if (!result) {
            LogCatUtil.w("UBTMobileAgent", "用户操作频率达到的限流配置");
        }
        return result;
    }

    /**
     *
     * @param context app's context
     */
    @Override
    public void init(Context context, String appId, String clientCode, boolean mainProcess, Environment env) {
        // compareAndSet makes only the first caller, on any thread, run the setup. Later calls
        // only update clientCode. The flag stays true even if setup throws part-way, so a failed
        // init is not retried.
        if (!initialized.compareAndSet(false, true)) {
            this.clientCode = clientCode;
            return;
        }

        // These fields must be set before initBaseParameter, which reads appID and
        // runInMainProcess.
        appID = appId;
        this.clientCode = clientCode;
        runInMainProcess = mainProcess;
        currentEnv = env;

        try {
            // initializeUBT must run before initBaseParameter, which reads UBT_SID, UBT_PVID and
            // UBT_LAST_ACTIONTIME from the config it loads. If any step throws, the steps after it
            // are skipped and the error is only logged.
            UBTInitiator ubtInitiator = UBTInitiator.getInstance();
            // init config
            ubtInitiator.initializeUBT(context, mainProcess, env);

            // init baseParameter
            initBaseParameter(context);

            //Ping Server IP
            ConnectionIPByPing.getInstance().getConfigServerIPList();

            //register systemBoradReceiver
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // appTerminated unregisters the receiver through DispatcherContext's context, and only
            // in the main process.
            context.registerReceiver(networkChangeReceiver, intentFilter);

            //开启实时发送服务
            Thread realTimeService = new Thread(new RealTimeSendService());
            // Starts the real-time sender thread in every process that initializes, whatever its
            // main-process flag.
            realTimeService.start();
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * init base parameter
     */
    private void initBaseParameter(Context context) {
        // Each counter lives in its own file under the app's private files directory, so numbering
        // continues across restarts.
        msgSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "msg_sequence_num_file");
        monitorSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "monitor_sequence_num_file");
        hybridSequenceNumFile = new MsgSequenceNumFile(context.getFilesDir().getPath() + File.separator + "hybrid_sequence_num_file");

        // Records starting traffic figures. appTerminated later sends the traffic metric through
        // TrafficStatsMetric.
        TrafficStatsMetric.remarkInitialTraffic(context.getApplicationContext(), appID);
        MsgLoseMetric.initTag(appID, "2.2");

        // The vid is generated or loaded and saved through UUIDUtil. This must come after
        // runInMainProcess is set, because it passes that flag.
        vid = UUIDUtil.generateAndSaveUUID(context.getApplicationContext(), isRunInMainProcess());
        // Session id, page-view id and last action time are restored from config. A session
        // therefore continues across restarts until sessionExpired measures a gap longer than
        // SESSION_EXPIRY.
        sid = new AtomicInteger(DispatcherContext.getInstance().getConfigInt("UBT_SID", 0));
        prevPageViewID = new AtomicInteger(DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1));
        lastActionTime = DispatcherContext.getInstance().getConfigLong("UBT_LAST_ACTIONTIME", 0);

        // meta is filled once here from system info. Afterwards only the network receiver changes
        // it, and only the "access" key.
        addMeta(context);

        // In the main process only, a background thread generates the random value, initializes
        // the CDN check when a network is connected, and initializes the load-time metric with the
        // restored lastActionTime.
        if(runInMainProcess) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DispatcherContext.getInstance().genUBTRandom();
                    if (NetworkUtil.isNetworkConnected(context)) {
                        CDNCheck.getInstance().init(context);
                    }
                    LoadTimeMetric.getInstance().init(context, lastActionTime);
                }
            }).start();
        }
    }

    private void addMeta(Context context) {
        // putAll overwrites keys already in meta, such as "access" if the receiver fired first.
        meta.putAll(SystemInfoMetric.getSystemInfo(context));
    }

    /**
     * Overload for records using the agent's own vid. Both overloads pass saveToDB false, so
     * non-real-time packs go to the Producer queue.
     */
    private void addPackProtobuf(SubPack subpack, boolean hasEnv, short prior, String type, String version) {
        SubPack makedSubpack = fillCommonDataToProtobuf(subpack, hasEnv, vid);
        addToProtobufSend(makedSubpack, prior, type, version, false);
    }

    /**
     * Overload used when a metric carries its own vid tag. That vid replaces the agent's vid in
     * the Common block.
     */
    private void addPackProtobuf(SubPack subpack, boolean hasEnv, short prior, String type, String version, String ubtvid) {
        SubPack makedSubpack = fillCommonDataToProtobuf(subpack, hasEnv, ubtvid);
        addToProtobufSend(makedSubpack, prior, type, version, false);
    }

    /**
     * Builds a Common block from appID, the given vid, clientCode and every meta entry as the
     * agent list. When hasEnv is true it also adds envMap as custvars. It returns a new SubPack
     * built from the input with this common set.
     */
    private SubPack fillCommonDataToProtobuf(SubPack subpack, boolean hasEnv, String ubtvid) {
        Common.Builder commonBuilder = new Common.Builder();
        commonBuilder.appid(appID);
        commonBuilder.vid(ubtvid);
        commonBuilder.cid(clientCode);

        List<MapFieldEntry> metaMapFieldList = new ArrayList<>();
        MapFieldEntry mapField;
        Iterator<String> keyIterator = meta.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            mapField = new MapFieldEntry(key, meta.get(key));
            metaMapFieldList.add(mapField);
        }
        commonBuilder.agent(metaMapFieldList);

        if (hasEnv) {
            List<MapFieldEntry> envMapFieldList = new ArrayList<>();
            keyIterator = envMap.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // String.valueOf turns null global values into the text "null" instead of failing.
                mapField = new MapFieldEntry(key, String.valueOf(envMap.get(key)));
                envMapFieldList.add(mapField);
            }
            commonBuilder.custvars(envMapFieldList);
        }

        Common common = commonBuilder.build();
        SubPack newSubPack = (new SubPack.Builder(subpack)).common(common).build();

        return newSubPack;
    }
    /**
     * send message to queue
     *
     * @param type      data type
     * @param version   data version
     */
    private void addToProtobufSend(final SubPack subpack, final short prior, final String type, final String version, final boolean saveToDB) {
        // Routes by priority. Priority 99 is real-time: without a network it goes to the Producer
        // queue; m_monitor goes to the real-time queue; any other type is sent on the executor by
        // TCP, or by HTTP when config switches, and is stored in the DB if that send fails. Other
        // priorities go to the Producer unless saveToDB is true. Every call shown passes false.
        final long ttlTime = DispatcherContext.getInstance().getTTLByType(type);

        if (prior == 99) {
            if (!NetworkUtil.isNetworkConnected(DispatcherContext.getInstance().getContext())) {
                Producer.getInstance().add(type, prior, version, ttlTime, subpack);
                LogCatUtil.w("UBTMobileAgent", "Network is not available, so save ubtdata to LocalQueue.");
                return;
            }

            // The network check comes before this test, so an offline monitor is queued through
            // Producer rather than the real-time queue.
            if ("m_monitor".equals(type)) {
                //实时发送队列
                RealTimeSendQueueProtobuf.getInstance().put(subpack);
                return;
            }

            // The single-thread executor runs real-time sends one at a time in submission order,
            // away from the caller's thread.
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!DispatcherContext.getInstance().switchTcpToHttp()){
                            SendDataState sendData = new SendDataState();
                            if (!sendData.realTimeSendSubPackData(subpack)) {
                                //send failed then save UBTData to DB
                                LogCatUtil.w("UBTMobileAgent", "RealTime Send Trace/Metric fail, then save subpack to DB.");
                                addSubPackDataToDB(type, version, subpack, prior, ttlTime);
                            }
                        }else{
                            HTTPSendData httpSendData = new HTTPSendData();
                            // The HTTP path first converts the pack to UBTData using its type.
                            if (!httpSendData.realTimeSendUBTData(ProtobufToUBTData.subpackToUBTData(subpack, type))) {
                                addSubPackDataToDB(type, version, subpack, prior, ttlTime);
                            }
                        }

                    }catch (Exception ex){
                        LogCatUtil.e("UBTMobileAgent", ex.getMessage(), ex);
                    }
                }
            });
        } else if (!saveToDB) {
            Producer.getInstance().add(type, prior, version, ttlTime, subpack);
        } else {
            addSubPackDataToDB(type, version, subpack, prior, ttlTime);
        }
    }

    /**
     * save UBTData to DB
     * @param type
     * @param dataVersion
     * @param subpack
     * @param prior
     */
    private void addSubPackDataToDB(String type, String dataVersion, SubPack subpack, short prior, long ttlTime){
        // addToDB takes a list, so the single pack is wrapped in a one-element list.
        List<SubPack> subPackList = new ArrayList<>();
        subPackList.add(subpack);
        Producer.getInstance().addToDB(type, prior, dataVersion, ttlTime, subPackList);
    }

    /**
     * 用户行为事件上报
     *
     * @param type      事件类型
     * @param target    触发事件的目标（例如按钮的id）
     * @param category  目标的业务类型（产品/酒店/评论）
     * @param userData  上报携带的用户信息
     */
    @Override
    public void sendEvent(String type, String target, String category, Map<String, Object> userData) {
        // The checks run in order: empty type (counted as dataloss), init not complete, then
        // checkEvent under the fixed key "m_action". Because of that key, the repeat limit counts
        // consecutive sendEvent calls whatever type they pass. A UserAction is then built with the
        // current page context and sent with global vars attached.
        try {
            if (null == type || type.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:type为空.Ignore userAction event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!verifyInitialParameter("m_action")) {
                LogCatUtil.e("UBTMobileAgent", "Event type:" + type);
                return;
            }

            if (!checkEvent("m_action")) {
                LogCatUtil.w("UBTMobileAgent", "lose sendEvent data");
                return;
            }

            Map<String, Object> copyUserData;
            // Copying protects the loop below from later changes to the caller's map; null becomes
            // an empty map.
            if (userData == null) {
                copyUserData = new HashMap<>();
            } else {
                copyUserData = new HashMap<>(userData);
            }

            // Priority comes from config with a default of 4. It reaches the real-time path only
            // if config maps m_action to 99.
            short prior = DispatcherContext.getInstance().getPriorByType("m_action", (short) 4);
            // The pvid in config takes precedence. -1 means unset, and then the in-memory counter
            // is used; in non-main processes this is how the main process's page view is picked
            // up.
            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);

            UserAction userActionData;
            UserAction.Builder userActionBuilder = new UserAction.Builder();
            userActionBuilder.sequence(createMsgSequenceNum());
            userActionBuilder.ts(System.currentTimeMillis());
            // getAndUpdateSID may start a new session in the main process, so every action also
            // counts as activity.
            userActionBuilder.sid((long) getAndUpdateSID());
            if (pvId == -1) {
                pvId = prevPageViewID.get();
            }
            userActionBuilder.pvid((long) pvId);
            userActionBuilder.page(prevPageID);
            userActionBuilder.action_code(type);
            userActionBuilder.target(target);
            userActionBuilder.category(category);
            // Actions are always marked non-real-time in the record, whatever priority they are
            // routed with.
            userActionBuilder.realtime(0);

            List<MapFieldEntry> userDataMapFieldList = new ArrayList<>();
            MapFieldEntry mapField;
            for (String key : copyUserData.keySet()) {
                // Values are turned into text with TypeConvertUtil, so extra_data holds only
                // strings.
                mapField = new MapFieldEntry(key, TypeConvertUtil.objectToString(copyUserData.get(key)));
                userDataMapFieldList.add(mapField);
            }
            userActionBuilder.extra_data(userDataMapFieldList);
            userActionData = userActionBuilder.build();

            List<UserAction> userActionList = new ArrayList<>();
            userActionList.add(userActionData);

            SubPack subpack = new SubPack.Builder().action(userActionList).build();

            addPackProtobuf(subpack, true, prior, "m_action", "3");
            LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke sendEvent.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * without priority param, recalculate priority
     */
    @Override
    public void sendMetric(final String name, final Number value, final Map<String, String> tags) {
        // Priority comes from config with a default of 3, and the four-argument overload then
        // handles the metric.
        final short prior = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3);
        sendMetric(name, value, tags, prior);
    }

    /**
     * with priority param
     */
    @Override
    public void sendMetric(String name, Number value, Map<String, String> tags, short priority) {
        // Rejects a null or blank name or a null value as dataloss, then applies the init check
        // and the "m_metric" rate limit. A priority below 1 is replaced by the configured one.
        // Priority 99 sets the record's realtime flag to 1 and routes it to the immediate sender.
        try {
            if (null == name || null == value || name.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore sendMetric event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!verifyInitialParameter("m_metric")) {
                LogCatUtil.e("UBTMobileAgent", "Metric name:" + name);
                return;
            }

            if (!checkEvent("m_metric")) {
                LogCatUtil.w("UBTMobileAgent", "lose sendMetric data");
                return;
            }

            short prior = checkPriority("m_metric", priority);
            int realTimeSend = 0;
            if (99 == prior) {
                realTimeSend = 1;
            }

            Map<String, String> copyTags;
            if (tags == null) {
                copyTags = new HashMap<>();
            } else {
                copyTags = new HashMap<>(tags);
            }

            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
            if (pvId == -1) {
                pvId = prevPageViewID.get();
            }

            UserMetric userMetricData;
            UserMetric.Builder userMetricBuilder = new UserMetric.Builder();
            userMetricBuilder.sequence(createMsgSequenceNum());
            userMetricBuilder.ts(System.currentTimeMillis());
            userMetricBuilder.sid((long) getAndUpdateSID());
            userMetricBuilder.pvid((long) pvId);
            userMetricBuilder.page(prevPageID);
            userMetricBuilder.metric_name(name);
            // Any Number subclass is stored as a double, so long values above 2^53 lose precision.
            userMetricBuilder.metric_value(value.doubleValue());
            userMetricBuilder.realtime(realTimeSend);

            List<MapFieldEntry> tagsMapFieldList = new ArrayList<>();
            MapFieldEntry mapField;
            for (String key : copyTags.keySet()) {
                mapField = new MapFieldEntry(key, copyTags.get(key));
                tagsMapFieldList.add(mapField);
            }
            userMetricBuilder.tags(tagsMapFieldList);
            userMetricData = userMetricBuilder.build();

            List<UserMetric> userMetricList = new ArrayList<>();
            userMetricList.add(userMetricData);

            SubPack subpack = new SubPack.Builder().metric(userMetricList).build();

            addPackProtobuf(subpack, true, prior, "m_metric", "3");
            LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke sendMetric." +
                    "name:" + name + " value:" + value + " tag:" + tags + " priority:" + prior);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * send monitor
     *
     * @param name
     * @param value
     * @param tags
     */
    @Override
    public void trackMonitor(String name, Number value, Map<String, String> tags) {
        // Unlike sendMetric, monitors use their own sequence counter and always set realtime to 1.
        // Their default priority is 99. With that priority and a network, addToProtobufSend puts
        // them on the real-time queue; offline they go to the Producer queue.
        try {
            if (null == name || null == value || name.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore trackMonitor event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!verifyInitialParameter("m_monitor")) {
                LogCatUtil.e("UBTMobileAgent", "Monitor name:" + name);
                return;
            }

            if (!checkEvent("m_monitor")) {
                LogCatUtil.w("UBTMobileAgent", "lose trackMonitor data");
                return;
            }

            short prior = DispatcherContext.getInstance().getPriorByType("m_monitor", (short) 99);

            Map<String, String> copyTags;
            if (tags == null) {
                copyTags = new HashMap<>();
            } else {
                copyTags = new HashMap<>(tags);
            }

            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
            if (pvId == -1) {
                pvId = prevPageViewID.get();
            }
            Monitor monitorData;
            Monitor.Builder monitorBuilder = new Monitor.Builder();
            // Monitor sequence numbers come from monitor_sequence_num_file, separate from the
            // counter the other record types use.
            monitorBuilder.sequence(createMonitorSequenceNum());
            monitorBuilder.ts(System.currentTimeMillis());
            monitorBuilder.sid((long) getAndUpdateSID());
            monitorBuilder.pvid((long) pvId);
            monitorBuilder.page(prevPageID);
            monitorBuilder.metric_name(name);
            monitorBuilder.metric_value(value.doubleValue());
            monitorBuilder.realtime(1);

            List<MapFieldEntry> tagsMapFieldList = new ArrayList<>();
            MapFieldEntry mapField;
            for (String key : copyTags.keySet()) {
                mapField = new MapFieldEntry(key, copyTags.get(key));
                tagsMapFieldList.add(mapField);
            }
            monitorBuilder.tags(tagsMapFieldList);
            monitorData = monitorBuilder.build();

            List<Monitor> monitorList = new ArrayList<>();
            monitorList.add(monitorData);

            SubPack subpack = new SubPack.Builder().monitor(monitorList).build();

            addPackProtobuf(subpack, true, prior, "m_monitor", "1");
            LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke trackMonitor. " +
                    "name:" + name + " value:" + value + " tag:" + tags);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * without priority param, recalculate priority
     */
    @Override
    public void trace(final String key, final Object userData) {
        // Priority comes from config with a default of 6 before delegating.
        final short prior = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
        trace(key, userData, prior);
    }

    /**
     * trace with prior param
     */
    @Override
    public void trace(String key, Object userData, short priority) {
        // Rejects a blank key as dataloss, then applies the init check and the "m_trace" rate
        // limit. TypeConvertUtil turns userData into a map of strings used as extra_data. Priority
        // works as in sendMetric: below 1 falls back to config, and 99 marks the record real-time.
        try {
            if (null == key || key.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:key为空.Ignore trace event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!verifyInitialParameter("m_trace")) {
                LogCatUtil.e("UBTMobileAgent", "trace key:" + key);
                return;
            }

            if (!checkEvent("m_trace")) {
                LogCatUtil.w("UBTMobileAgent", "lose trace data");
                return;
            }

            // The conversion runs before the priority check, so a failing conversion is caught
            // below and the trace is dropped.
            Map<String, String> copyUserData = TypeConvertUtil.objectConvertToJson(userData);
            short prior = checkPriority("m_trace", priority);
            int realTimeSend = 0;
            if (99 == prior) {
                realTimeSend = 1;
            }
            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);

            UserTrace traceData;
            UserTrace.Builder userTraceBuilder = new UserTrace.Builder();
            if (pvId == -1) {
                pvId = prevPageViewID.get();
            }
            userTraceBuilder.pvid((long) pvId);
            userTraceBuilder.ts(System.currentTimeMillis());
            userTraceBuilder.page(prevPageID);
            userTraceBuilder.trace_code(key);
            userTraceBuilder.sequence(createMsgSequenceNum());
            userTraceBuilder.sid((long) getAndUpdateSID());
            userTraceBuilder.realtime(realTimeSend);

            List<MapFieldEntry> userDataMapFieldList = new ArrayList<>();
            MapFieldEntry mapField;
            for (Map.Entry<String, String> entry : copyUserData.entrySet()) {
                mapField = new MapFieldEntry(entry.getKey(), entry.getValue());
                userDataMapFieldList.add(mapField);
            }
            userTraceBuilder.extra_data(userDataMapFieldList);

            traceData = userTraceBuilder.build();
            List<UserTrace> userTraceList = new ArrayList<>();
            userTraceList.add(traceData);

            SubPack subpack = new SubPack.Builder().trace(userTraceList).build();

            addPackProtobuf(subpack, true, prior, "m_trace", "3");
            LogCatUtil.i("UBTMobileAgent", Process.myPid() + " invoke trace.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * 获取ubtObject
     *
     * @param key
     * @return
     */
    @Override
    public UBTObject traceWithCode(String key) {
        // Returns a UBTObject carrying the key and the configured trace priority, or null if
        // building it throws. Nothing is sent here.
        UBTObject ubtObject = null;
        try {
            short prior = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            ubtObject = new UBTObject(key, prior);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return ubtObject;
    }

    /**
     * prior小于1时，为默认优先级，重新计算
     *
     * @param type
     * @param priority
     * @return
     */
    private short checkPriority(String type, short priority) {
        // Example: a priority of 0 becomes the configured value for the type, while 5 is kept as
        // 5. The return value is never below 1 unless config yields such a value.
        short effectPriority;
        if (priority < 1) {
            effectPriority = (short) DispatcherContext.getInstance().getPriorByType(type);
        } else {
            effectPriority = priority;
        }
        return effectPriority;
    }

    /**
     * 页面级别事件上报
     *
     * @param pageID 用于区分用户在城处中正在使用的页面
     * @return 返回当前PV页面id
     */
    @Override
    public int startPageView(String pageID) {
        // Same as the two-argument form with no page attributes.
        return startPageView(pageID, null);
    }

    /**
     * 页面级别事件上报
     *
     * @param pageID   页面id
     * @param attrMap  当前PV页面的页面属性
     * @return 返回当前PV页面id
     */
    @Override
    public int startPageView(String pageID, Map<String, Object> attrMap) {
        // Returns prevPageViewID in every case: the new id after a successful page view, or the
        // unchanged id when the call is rejected. Page views are allowed only in the main process
        // after init. A blank pageID is counted as dataloss.
        try {
            if (pageID == null || pageID.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "pageID为空,忽略 m_pv");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return prevPageViewID.get();
            }

            if (!isRunInMainProcess()) {
                LogCatUtil.w("UBTMobileAgent", "pageView只能主进程进行调用...");
                return prevPageViewID.get();
            }

            if (!DispatcherContext.getInstance().contextInitHasComplete()) {
                LogCatUtil.e("UBTMobileAgent", "未调用初始化方法,忽略 m_pv pageID:" + pageID);
                return prevPageViewID.get();
            }

            // Switches getCurrentPage back to native mode. The previous page's duration must be
            // sent before sendCurrentPV pushes the new page view, or the pop would remove the new
            // entry instead. The duration metric still uses the old prevPageID, which
            // sendCurrentPV updates later.
            isHybridPageView.compareAndSet(true, false);
            sendPVDurationMetric();
            sendCurrentPV(pageID, attrMap);

            LogCatUtil.i("UBTMobileAgent", Process.myPid() + " invoke pageView.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return prevPageViewID.get();
    }

    /**
     * append pv attrMap to final parameter
     *
     * @param attrMap
     */
    @Override
    @Deprecated
    public void appendCurrentPVAttributes(Map<String, Object> attrMap){
    	// Adds attributes to preAttrMap. sendPVDurationMetric attaches them as tags to the current
    	// page's duration metric and then clears them, so they apply to one page only.
    	try {
	        if (attrMap == null || attrMap.isEmpty()) {
	            return;
	        }
	        preAttrMap.putAll(attrMap);
    	} catch (Throwable t) {
    		LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
    	}
    }

    /**
     * send current pageView
     */
    private void sendCurrentPV(String pageID, Map<String, Object> attrMap) {
    	// Subject to the "m_pv" rate limit. When it rejects, no page view is recorded and
    	// prevPageID keeps its old value, even though the previous duration was already popped and
    	// sent.
    	if (checkEvent("m_pv")) {
            try {
                Map<String, Object> copyAttrMap;
                if (attrMap == null) {
                    copyAttrMap = new HashMap<>();
                } else {
                    copyAttrMap = new HashMap<>(attrMap);
                }

                //set default prevPageViewId
                int prevPVID = prevPageViewID.get();

                PageView pvData;
                PageView.Builder pvBuilder = new PageView.Builder();
                pvBuilder.ts(System.currentTimeMillis());
                pvBuilder.sid((long) getAndUpdateSID());
                pvBuilder.page(pageID);
                pvBuilder.pvid((long) prevPageViewID.incrementAndGet());
                pvBuilder.prevpvid((long) prevPVID);
                // prevPageID still holds the earlier page here, because it is updated only after
                // the pack is built.
                pvBuilder.prevpage(prevPageID);
                pvBuilder.realtime(0);
                pvBuilder.sequence(createMsgSequenceNum());
                pvBuilder.duration(0L);//初始化duration

                List<MapFieldEntry> attrMapFieldList = new ArrayList<>();
                MapFieldEntry mapField;
                for (String key : copyAttrMap.keySet()) {
                    mapField = new MapFieldEntry(key, TypeConvertUtil.objectToString(copyAttrMap.get(key)));
                    attrMapFieldList.add(mapField);
                }
                pvBuilder.extra_data(attrMapFieldList);
                pvData = pvBuilder.build();
                List<PageView> pageViewList = new ArrayList<>();
                pageViewList.add(pvData);

                SubPack subpack = new SubPack.Builder().pv(pageViewList).build();

                // Common data is added here, not through addPackProtobuf, because the same
                // completed pack is both kept for duration and sent.
                SubPack makedSubPack = fillCommonDataToProtobuf(subpack, true, vid);

                //update previous page id
                prevPageID = pageID;
                // The stack keeps the latest native page view. sendPVDurationMetric pops it at the
                // next native page view or at app termination, and getCurrentPage peeks at it.
                pvUBTDataHolder.push(makedSubPack);

                short prior = DispatcherContext.getInstance().getPriorByType("m_pv", (short) 10);
                addToProtobufSend(makedSubPack, prior, "m_pv", "2",false);
                // The new pvid is persisted so other processes and the next init read the same
                // value.
                DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));
            }catch (Throwable e){
                LogCatUtil.e("UBTMobileAgent", e.getMessage());
            }
        }
    }

    /**
     * save original initValue of metricName
     *
     * @param metricName
     * @param initValue
     */
    @Override
    public void initDeltaMetric(final String metricName, final double initValue) {
        try {
            // Math.abs(x) > Double.MAX_VALUE holds only for positive or negative infinity, so this
            // rejects empty names and infinite values.
            if (TextUtils.isEmpty(metricName) || Math.abs(initValue) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者initValue值溢出,忽略 initDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            // Stores the starting value for the name. The returned delta is ignored here.
            DeltaMetricModel.initOrUpdateDeltaMetric(metricName, initValue);
            LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke initDeltaMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * sendDeltaMetric
     *
     * @param metricName
     * @param curValue
     */
    @Override
    public void sendDeltaMetric(final String metricName, double curValue, Map<String, String> tags) {
        // No separate init check is needed because checkEvent also returns false before init.
        // DeltaMetricModel both returns the delta and stores curValue as the new baseline, so the
        // baseline moves even if the metric is later rejected for an infinite delta.
        try {
            if (TextUtils.isEmpty(metricName) || Math.abs(curValue) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者curValue值溢出,忽略 sendDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (!checkEvent("m_metric")) {
                return;
            }

            double deltaValue = DeltaMetricModel.initOrUpdateDeltaMetric(metricName, curValue);
            if (Math.abs(deltaValue) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "sendDeltaMetric deltaValue值溢出,忽略 sendDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            // Through addMetricEvent, tags that carry sid, pvid, page and vid replace the agent's
            // own context on the metric.
            addMetricEvent(metricName, deltaValue, tags);
            LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke sendDeltaMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Shared init check; a rejection is logged with the given action name.
     */
    private boolean verifyInitialParameter(String action) {
        if (!DispatcherContext.getInstance().contextInitHasComplete()) {
            LogCatUtil.e("UBTMobileAgent", "未调用初始化方法,忽略 " + action);
            return false;
        }
        return true;
    }

    /**
     * Pops the latest native page view and sends its time on screen as fx.ubt.mobile.pv.duration,
     * tagged with its page code plus any pending preAttrMap entries. Example: page view ts 10000,
     * now 25000, duration 15000 ms. An empty stack sends nothing. sendMetric applies the normal
     * rate limits, so a rejected duration is not retried.
     */
    private void sendPVDurationMetric() {
        try {
            if (!pvUBTDataHolder.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                SubPack subpack = pvUBTDataHolder.pop();
                long duration;
                if (subpack.pv.size() >= 1) {
                    Map<String, String> tag = new HashMap<>();
                    // The page view is read through a builder copy of the pack; the stack no
                    // longer holds it.
                    PageView pv = (new SubPack.Builder(subpack)).pv.get(0);
                    tag.put("pagecode", pv.page);
                    duration = currentTime - pv.ts;
                    if (preAttrMap.size()>0){
                        // preAttrMap values are converted to strings before being merged into the
                        // tags. pagecode comes first, so an attribute with the same key replaces
                        // it.
                        tag.putAll(TypeConvertUtil.hashMapConvert(preAttrMap));
                        //clear pre pv tags
                        preAttrMap.clear();
                    }
                    sendMetric("fx.ubt.mobile.pv.duration", duration, tag);
                }
            }
        }catch (Throwable e){
            LogCatUtil.e("UBTMobileAgent", e.getMessage());
        }
    }

    /**
     * Internal path for dataloss counters. It skips the init check and checkEvent, so drops caused
     * by rate limiting can still be reported.
     */
    private void sendMonitorMetric(String name, double value, Map<String, String> tags) {
        try {
            if (null == name || name.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name为空.Ignore sendMonitorMetric event.");
                return;
            }

            addMetricEvent(name, value, tags);
            LogCatUtil.i("UBTMobileAgent", Process.myPid() + " invoke sendMonitorMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Two modes, chosen by isNativeDeltaMetric. If any of sid, pvid, page or vid is missing from
     * tags, the agent's own pvid and page are used, a message sequence number is assigned and
     * global vars are attached. If all four are present, those tag values define the record, no
     * sequence number is set, and global vars are left out.
     */
    private void addMetricEvent(String metricName, double value, Map<String, String> tags) {
        short prior = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3);

        //补偿当前时间和 sid、pvid、page
        final UserMetric data;
        UserMetric userMetrcData;
        if (isNativeDeltaMetric(tags)) {
            //internal delta metric
            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
            if (pvId == -1) {
                pvId = prevPageViewID.get();
            }
            // genMetricBodyData calls getAndUpdateSID, so building the metric also counts as
            // session activity.
            data = genMetricBodyData(pvId, prevPageID, metricName, value, tags);

            //自己编号
            userMetrcData = (new UserMetric.Builder(data)).sequence(createMsgSequenceNum()).build();

            List<UserMetric> userMetricList = new ArrayList<>();
            userMetricList.add(userMetrcData);

            SubPack subpack = new SubPack.Builder().metric(userMetricList).build();
            addPackProtobuf(subpack, true, prior, "m_metric", "3");
        } else {
            // This branch runs only when all four tags are non-empty, so the fallbacks to -1 never
            // apply here. A non-numeric pvid or sid throws NumberFormatException, which the
            // callers catch and log.
            int pvid =TextUtils.isEmpty(tags.get("pvid")) ? -1 : Integer.parseInt(tags.get("pvid"));
            String page = TextUtils.isEmpty(tags.get("page")) ? "-1" : tags.get("page");
            String ubtvid = TextUtils.isEmpty(tags.get("vid")) ? "-1" : tags.get("vid");
            int i = TextUtils.isEmpty(tags.get("sid")) ? -1 : Integer.parseInt(tags.get("sid"));

            data = genMetricBodyData(pvid, page, metricName, value, tags);
            // The sid from the tags replaces the one genMetricBodyData set, although that call has
            // already refreshed this process's session.
            userMetrcData = (new UserMetric.Builder(data)).sid((long) i).build();

            List<UserMetric> userMetricList = new ArrayList<>();
            userMetricList.add(userMetrcData);

            SubPack subpack = new SubPack.Builder().metric(userMetricList).build();
            addPackProtobuf(subpack, false, prior, "m_metric", "3", ubtvid);
        }
    }

    /**
     * Builds a metric body with a timestamp, the current session id, the given pvid and page, and
     * the tags as entries. realtime is 0 and no sequence is set; callers add one if needed.
     */
    private UserMetric genMetricBodyData(int pvid, String page, String metricName, double value, Map<String, String> tags) {
        Map<String, String> copyTags;
        if (tags == null) {
            copyTags = new HashMap<>();
        } else {
            copyTags = new HashMap<>(tags);
        }

        UserMetric.Builder userMetricBuilder = new UserMetric.Builder();
        userMetricBuilder.ts(System.currentTimeMillis());
        userMetricBuilder.sid((long) getAndUpdateSID());
        userMetricBuilder.pvid((long) pvid);
        userMetricBuilder.page(page);
        userMetricBuilder.metric_name(metricName);
        userMetricBuilder.metric_value(value);
        userMetricBuilder.realtime(0);

        List<MapFieldEntry> tagsMapFieldList = new ArrayList<>();
        MapFieldEntry mapField;
        for (String key : copyTags.keySet()) {
            mapField = new MapFieldEntry(key, copyTags.get(key));
            tagsMapFieldList.add(mapField);
        }
        userMetricBuilder.tags(tagsMapFieldList);

        UserMetric userMetric = userMetricBuilder.build();
        return userMetric;
    }

    /**
     * Example: sid "3", pvid "7", page "p" and vid "v" all present returns false. Null or empty
     * tags, or any one of the four missing or empty, returns true.
     */
    private boolean isNativeDeltaMetric(Map<String, String> tags) {
        if (tags == null || tags.isEmpty()) {
            return true;
        }

        return TextUtils.isEmpty(tags.get("sid")) ||
                TextUtils.isEmpty(tags.get("pvid")) ||
                TextUtils.isEmpty(tags.get("page")) ||
                TextUtils.isEmpty(tags.get("vid"));
    }

    /**
     * synchronized serializes threads in this process, and the file lock serializes processes
     * sharing the file. Example: stored 41, so 42 is written and returned. When read gives -1,
     * nothing is written, a new channel is opened and 0 is returned. If locking or reading throws,
     * 0 is returned after unlocking.
     */
    private synchronized long createMsgSequenceNum() {
        long sequenceNum = 0;
        FileLock lock = null;
        try {
            lock = msgSequenceNumFile.lock();
            long readSeq = msgSequenceNumFile.read();
            sequenceNum = readSeq + 1;
            LogCatUtil.i("UBTMobileAgent", Thread.currentThread().getName() + " createMsgSequenceNum: " + sequenceNum + "\n");
            if (readSeq == -1) {
                msgSequenceNumFile.getNewChannel();
            } else {
                msgSequenceNumFile.write(sequenceNum);
            }
        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        } finally {
            msgSequenceNumFile.unLock(lock);
        }

        //保证递增
        return sequenceNum;
    }

    /**
     * Same scheme as createMsgSequenceNum but on the monitor file, so monitor numbers form a
     * separate sequence.
     */
    private synchronized long createMonitorSequenceNum() {
        long sequenceNum = 0;
        FileLock lock = null;
        try {
            lock = monitorSequenceNumFile.lock();
            long readSeq = monitorSequenceNumFile.read();
            sequenceNum = readSeq + 1;
            LogCatUtil.i("UBTMobileAgent", Thread.currentThread().getName() + " createMonitorSequenceNum: " + sequenceNum + "\n");
            if (readSeq == -1) {
                monitorSequenceNumFile.getNewChannel();
            } else {
                monitorSequenceNumFile.write(sequenceNum);
            }

        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        } finally {
            monitorSequenceNumFile.unLock(lock);
        }

        //保证递增
        return sequenceNum;
    }

    /**
     * Same scheme on the hybrid file. Only trackJSLog uses it; startHybridPage draws from the
     * message counter instead.
     */
    private synchronized long createHybridSequenceNum() {
        long sequenceNum = 0;
        FileLock lock = null;
        try {
            lock = hybridSequenceNumFile.lock();
            long readSeq = hybridSequenceNumFile.read();
            sequenceNum = readSeq + 1;
            LogCatUtil.i("UBTMobileAgent", Thread.currentThread().getName() + " createHybridSequenceNum: " + sequenceNum + "\n");
            if (readSeq == -1) {
                hybridSequenceNumFile.getNewChannel();
            } else {
                hybridSequenceNumFile.write(sequenceNum);
            }

        } catch (Exception e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        } finally {
            hybridSequenceNumFile.unLock(lock);
        }

        //保证递增
        return sequenceNum;
    }

    public String getVid() {
        return vid;
    }

    public boolean isRunInMainProcess() {
        return runInMainProcess;
    }

    /**
     * Non-main processes read the pvid the main process persisted, or -1 if it is unset.
     */
    public int getPrevPageViewID() {
        return !isRunInMainProcess() ? DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1) : prevPageViewID.get();
    }

    /**
     * Read-only: unlike getAndUpdateSID it never renews or extends the session. In other processes
     * a config value of 0 means unset, and the local counter restored at init is used instead.
     */
    public int getSessionID() {
        int configInt;
        if (!isRunInMainProcess()) {
            // 其他进程获取主进程ubt_sid
            configInt = DispatcherContext.getInstance().getConfigInt("UBT_SID", 0);
            if (configInt == 0) {
                configInt = sid.get();
            }
        } else {
            configInt = sid.get();
        }
        return configInt;
    }

    /**
     * In the main process, a gap longer than SESSION_EXPIRY since lastActionTime starts a new
     * session and persists it. Example with the default 1,800,000 ms: last action at 0 and a call
     * at 1,900,000 increments sid. Otherwise only the in-memory lastActionTime moves. Other
     * processes never change lastActionTime or sid.
     */
    private int getAndUpdateSID() {
        int configInt;
        if (!isRunInMainProcess()) {
            // 其他进程获取主进程ubt_sid
            configInt = DispatcherContext.getInstance().getConfigInt("UBT_SID", 0);
            if (configInt == 0) {
                configInt = sid.get();
                return configInt;
            }
        } else {
            if (sessionExpired()) {
                // 更新 session id
                lastActionTime = System.currentTimeMillis();
                sid.incrementAndGet();
                updateSessionInfo();
            } else {
                lastActionTime = System.currentTimeMillis();
            }
            configInt = sid.get();
        }
        return configInt;
    }

    /**
     * Persists sid and lastActionTime together. This happens on a session change and in
     * appTerminated, so ordinary activity reaches config only at termination.
     */
    private void updateSessionInfo() {
        Map<String, String> map = new HashMap<>(8);
        map.put("UBT_SID", String.valueOf(sid.get()));
        map.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
        DispatcherContext.getInstance().updateConfig(map);
    }

    private boolean sessionExpired() {
        // The expiry is read with getConfigInt, so a configured value must fit in an int number of
        // milliseconds.
        return (System.currentTimeMillis() - lastActionTime > DispatcherContext.getInstance().getConfigInt("SESSION_EXPIRY", 30 * 60 * 1000));
    }

    /**
     * Holder for the single agent, returned by getInstance.
     */
    private static enum InstanceEnum {
        UBTMobileAgent(new UBTMobileAgent());

        private UBTMobileAgent instance = null;

        InstanceEnum(UBTMobileAgent agent) {
            this.instance = agent;
        }
    }

    /**
     * Guards init so setup runs once per process.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Global variables from setGlobalVars, sent as custvars; the "UID" entry is also read by
     * processURL.
     */
    private Map<String, Object> envMap = new HashMap<>();
    private Map<String, String> meta = new HashMap<>();

    //保存用于计算PV时长的 SubPack
    private Stack<SubPack> pvUBTDataHolder = new Stack<>();
    /**
     * Time of the last session activity in epoch milliseconds. It is restored in init, advanced by
     * getAndUpdateSID and persisted by updateSessionInfo.
     */
    private volatile long lastActionTime;
    /**
     * True after startHybridPage or trackJSLog and false after a native startPageView.
     * getCurrentPage uses it to choose where page ids come from.
     */
    private AtomicBoolean isHybridPageView = new AtomicBoolean(false);

    //single thread
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    //for pv attributes
    private Map<String,Object> preAttrMap = new HashMap<>();
    
    //stop
    @Override
    public void appTerminated() {
    	// In every process this sends collected error metrics and moves the local queue into
    	// storage. In the main process it also saves the session, sends the last page's duration
    	// and the traffic metric, stops the dispatcher, closes the DB and sequence files, and
    	// unregisters the receiver. The queue is saved before the DB is closed.
    	try {
	        LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke appTerminated.");
	        ErrorCollection.getInstance().sendErrorMetric();
	
	        // The list is pre-sized to the queue's maximum number of messages before dump fills
	        // it.
	        final List<Message> queueMsgs = new ArrayList<>(LocalQueue.getInstance().getQueueMaxMsgs());
	        LocalQueue.getInstance().dump(queueMsgs);
	        QueueStorageService.getInstance().save(queueMsgs);
	
	        if (isRunInMainProcess()) {
	            updateSessionInfo();
	            sendPVDurationMetric();
	            TrafficStatsMetric.sendMetric(appID, sid.get(), clientCode, prevPageViewID.get(), prevPageID, vid, meta);
	            Dispatcher.getInstance().stop();
	            QueueStorageService.getInstance().closeDB();
	            msgSequenceNumFile.close();
                monitorSequenceNumFile.close();
                hybridSequenceNumFile.close();
	            DispatcherContext.getInstance().getContext().unregisterReceiver(networkChangeReceiver);
	        }
    	}catch (Throwable t) {
    		LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
    	}
    }

    //start
    @Override
    public void onCreate() {

    }

    /**
     * The lifecycle hooks from here on have empty bodies, so these events change no agent state.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {

    }


    /**
     * Builds a page-context map with client code, vid, session id, in-memory pvid, page, prevpage
     * and hybrid flag. In hybrid mode page and prevpage come from the page ids set by hybrid
     * calls. In native mode they come from the page view on top of the stack, or are empty strings
     * if there is none. Errors leave the map partly filled.
     */
    @Override
    public Map<String, String> getCurrentPage() {
        Map<String, String>  currentPageInfo = new HashMap();
        try {
            currentPageInfo.put("clientcode", clientCode);
            currentPageInfo.put("vid", vid);
            // getSessionID reads the session without renewing it, so asking for page info does not
            // extend the session.
            currentPageInfo.put("sid", String.valueOf(getSessionID()));
            currentPageInfo.put("pvid", String.valueOf(prevPageViewID.get()));
            String page = "";
            String prevpage = "";
            //get a object from stack
            if (isHybridPageView.get()) {
                page = prevPageID;
                prevpage = hybridPrevPageID;
            } else {
                if (!pvUBTDataHolder.isEmpty()) {
                    SubPack subpack = pvUBTDataHolder.peek();
                    PageView pv = subpack.pv.get(0);
                    if (pv != null) {
                        page = pv.page;
                        prevpage = pv.prevpage;
                    }
                }
            }

            currentPageInfo.put("page", page);
            // AtomicBoolean's text form is "true" or "false".
            currentPageInfo.put("hybrid", String.valueOf(isHybridPageView));
            currentPageInfo.put("prevpage", prevpage);
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage());
        }

        return currentPageInfo;
    }

    /**
     * Page id that was current before the latest hybrid page change; getCurrentPage reports it as
     * prevpage in hybrid mode.
     */
    private String hybridPrevPageID = "";
    /**
     * Opens a hybrid page and returns JSON context for the web layer: vid, sid, previous page and
     * pvid, the new pvid and a message sequence number. No record is sent here. There is no init
     * check or try block. The previous pvid is read before the increment, so in the main process a
     * counter at 5 gives ppv "5" and pvid "6".
     */
    @Override
    public String startHybridPage(String pageID) {
        Map<String, String> hybridPage = new HashMap();
        isHybridPageView.compareAndSet(false, true);
        hybridPage.put("ver","1.0");
        hybridPage.put("vid", vid);
        hybridPage.put("sid", String.valueOf(getSessionID()));
        hybridPage.put("ppi", prevPageID);
        hybridPage.put("ppv", String.valueOf(getPrevPageViewID()));
        hybridPage.put("pvid", String.valueOf(prevPageViewID.incrementAndGet()));
        hybridPage.put("seq", String.valueOf(createMsgSequenceNum()));

        //update hybrid previous page id
        hybridPrevPageID = prevPageID;
        // From here on, native events use the hybrid page id as their page.
        prevPageID = pageID;
        // The incremented pvid is persisted so other processes and trackJSLog's config read see
        // it.
        DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));
        LogCatUtil.i("UBTMobileAgent", "Start Hybrid Page Json:" + JSON.toJSONString(hybridPage) + "\n");
        return JSON.toJSONString(hybridPage);
    }

    @Override
    public boolean trackJSLog(String code, Map data) {
        try {
            isHybridPageView.compareAndSet(false, true);
            Map<String, String> js;
            if (data == null) {
                js = new HashMap<>();
            } else {
                js = new HashMap<>(data);
            }

            int pvId = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
            // A missing or non-numeric priority throws, so the record is dropped and false is
            // returned.
            short prior = Short.parseShort(js.get("priority"));
            prior = checkPriority("m_hybrid", prior);
            int realTimeSend = 0;
            if (99 == prior) {
                realTimeSend = 1;
            }

            String type = js.get("dataType");
            int pageviewid = pvId;
            if (pvId == -1) {
                pageviewid = prevPageViewID.get();
            }

            String vidStr = vid;
            // The session id is fetched once, as text, so the sid field, the common array and the
            // "pv" code all agree.
            String sidStr = String.valueOf(getAndUpdateSID());

            Hybrid.Builder hybridBuilder = new Hybrid.Builder();
            hybridBuilder.sequence(createHybridSequenceNum());
            hybridBuilder.ts(System.currentTimeMillis());
            hybridBuilder.sid(Long.valueOf(sidStr));
            hybridBuilder.type(type);
            hybridBuilder.realtime(realTimeSend);
            //获取 common
            JSONArray commonArray = JSONObject.parseArray(js.get("c"));
            String pageid = commonArray.getString(0);
            //获取 data
            String jsd = js.get("d");
            if ("uinfo".equals(type)) {
                JSONArray dDataArray = JSONObject.parseArray(jsd);
                //previous page id
                dDataArray.set(1, prevPageID);
                //previous page view id
                dDataArray.set(2, String.valueOf(getPrevPageViewID()));
                jsd = dDataArray.toJSONString();
                //hybrid page view need to increment
                pageviewid = prevPageViewID.incrementAndGet();
            } else if ("t".equals(type)) {
                Map<String, Object> jsonMap = JSON.parseObject(jsd);
                //set page view code
                jsonMap.put("pv", String.format("%s.%s.%s", vidStr, sidStr, String.valueOf(pageviewid) ));
                jsonMap.put("pi", pageid);
                List<Map> tData = new ArrayList<>();
                tData.add(jsonMap);
                // t and restiming data objects are wrapped in a one-element JSON array.
                jsd = JSONObject.toJSONString(tData);
            } else if ("restiming".equals(type)) {
                Map<String, Object> jsonMap = JSON.parseObject(jsd);
                List<Map> cdnData = new ArrayList<>();
                cdnData.add(jsonMap);
                jsd = JSONObject.toJSONString(cdnData);
            }

            // The common array needs at least four entries, or set throws and the record is
            // dropped.
            commonArray.set(1, vidStr);
            commonArray.set(2, sidStr);
            commonArray.set(3, String.valueOf(pageviewid));

            hybridBuilder.common(commonArray.toJSONString());
            hybridBuilder.pvid((long) pageviewid);
            hybridBuilder.page(pageid);
            hybridBuilder.data(jsd);

            List<Hybrid> hybridList = new ArrayList<>();
            hybridList.add(hybridBuilder.build());

            SubPack subpack = new SubPack.Builder().hybrid(hybridList).build();
            addPackProtobuf(subpack, true, prior, "m_hybrid", "1");

            //update current and previous page id
            hybridPrevPageID = prevPageID;
            prevPageID = pageid;

            DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));
        }catch (Throwable e){
            LogCatUtil.e("UBTMobileAgent", e.getMessage());
            return false;
        }

        LogCatUtil.d("UBTMobileAgent", Process.myPid() + " invoke trackJSLog.");
        return true;
    }

    public boolean processURL(String scanURL) {
        try {
            // Handles scanned URLs with the agent's custom scheme. Host "debugOff" turns debug
            // mode off; any other host turns it on and posts agent details to the URL given in the
            // query. Debug_Mode is persisted as 0 or 1 right away, before the post finishes.
            // Returns true for the custom scheme, false for any other scheme or on an exception.
            Uri uri = Uri.parse(scanURL);
            final int isdebug;
            if (uri.getScheme().equals("ctrip-ubt")) {
                if ("debugOff".equals(uri.getHost().trim())) {
                    isdebug = 0;
                    Toast.makeText(DispatcherContext.getInstance().getContext(), "调试模式已关闭", Toast.LENGTH_LONG).show();
                } else {
                    isdebug = 1;
                    // The whole query string is used as the target URL of the POST.
                    final String url = uri.getQuery();

                    Object uid = envMap.get("UID");
                    String uidStr = "";
                    // The UID global variable, when set, is sent as text.
                    if(uid != null && uid != "") {
                        uidStr = uid.toString();
                    }

                    HashMap<String, Object> agent = new HashMap();
                    agent.put("vid", vid);
                    agent.put("cid", clientCode);
                    agent.put("uid", uidStr);
                    agent.put("meta", meta);
                    // If init has not set currentEnv, toString throws, the catch returns false,
                    // and Debug_Mode is not updated.
                    agent.put("env", currentEnv.toString());
                    agent.put("debug", isdebug);
                    final String postData = JSON.toJSONString(agent);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare lets the callback create Toasts on this worker
                            // thread. Looper.loop then runs this thread's message queue so the
                            // Toast can be shown.
                            Looper.prepare();
                            String response = HttpDownUtil.sendPost(url, postData, new HttpDownUtil.HttpPostFinishedListener() {
                                @Override
                                public void onPostFinished(String host, int responseCode, String msg) {
                                    // Any status outside 200 to 299 shows the failure Toast with
                                    // the code, and a 2xx status shows the success Toast.
                                    if (responseCode < 200 || responseCode >= 300) {
                                        LogCatUtil.d("UBTMobileAgent", "Response code is:" + responseCode);
                                        Toast.makeText(DispatcherContext.getInstance().getContext(), "开启失败, 网络故障, 返回代码:" + responseCode, Toast.LENGTH_LONG).show();
                                    } else {
                                        LogCatUtil.d("UBTMobileAgent", "Succeed.");
                                        Toast.makeText(DispatcherContext.getInstance().getContext(), "调试模式已开启", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            LogCatUtil.d("UBTMobileAgent", "processURL the post response is:" + response);
                            Looper.loop();
                        }
                    }).start();
                }
                // The debug flag is saved for both hosts. Debug-on is saved even if the post later
                // fails.
                DispatcherContext.getInstance().updateConfig("Debug_Mode", String.valueOf(isdebug));
                return true;
            }
        } catch (Throwable e) {
            LogCatUtil.d("UBTMobileAgent", "processURL exception.");
            return false;
        }
        return false;
    }
}
