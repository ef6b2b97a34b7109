/*
 * Rebuilds protobuf SubPack records from a message's UBTData, the reverse of ProtobufToUBTData.
 * toSubPack picks a builder by the message type. Each toX method reads the body list and the
 * header common list by fixed position, parses numbers through their string form, and wraps one
 * record, plus a Common except for hybrid, into a SubPack. Any exception during conversion is
 * logged and gives a null result. Only sequence and custvars may be silently left unset.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UBTDataToProtobuf {
    private static final String LOG_TAG = "UBTMobileAgent-UBTDataToProtobuf";

    /**
     * Shared instance; the class keeps no per-call state, and the private constructor leaves this
     * as the only instance.
     */
    public static final UBTDataToProtobuf INSTANCE = new UBTDataToProtobuf();

    private UBTDataToProtobuf() {

    }

    /**
     * Returns null when the message carries no UBTData, when its type matches none of the six
     * names, or when building fails. Dispatch uses the message's type, not the type stored in the
     * header.
     */
    public SubPack toSubPack(Message ubtMsg) {
        SubPack pack = null;
        if (ubtMsg.getUbtData() != null) {
            SubPack.Builder subPackBuilder = null;

            try {
                if ("m_pv".equals(ubtMsg.getType())) {
                    // PV
                    subPackBuilder = toPV(ubtMsg.getUbtData());
                } else if ("m_trace".equals(ubtMsg.getType())) {
                    // TRACE
                    subPackBuilder = toUserTrace(ubtMsg.getUbtData());
                }else if ("m_action".equals(ubtMsg.getType())) {
                    // ACTION
                    subPackBuilder = toUserAction(ubtMsg.getUbtData());
                } else if ("m_metric".equals(ubtMsg.getType())) {
                    // METRIC
                    subPackBuilder = toUserMetric(ubtMsg.getUbtData());
                }else if ("m_monitor".equals(ubtMsg.getType())) {
                    // MONITOR
                    subPackBuilder = toMonitor(ubtMsg.getUbtData());
                }else if ("m_hybrid".equals(ubtMsg.getType())) {
                    // HYBRID
                    subPackBuilder = toHybrid(ubtMsg.getUbtData());
                }

                if (subPackBuilder != null) {
                    pack = subPackBuilder.build();
                }
            } catch (Exception ex) {
                LogCatUtil.e(LOG_TAG, ex.getMessage(), ex);
            }

        }
        return pack;
    }

    /**
     * Reads common positions 0 agent, 1 appid, 2 cid, 3 vid and 5 custvars; position 4 holds the
     * sid, which the callers copy onto the record instead. String fields use "" + value, so a null
     * value becomes the text "null". A non-Map at position 0 throws ClassCastException.
     */
    private Common toCommon(List<Object> common) {
        Common.Builder commonBuilder = new Common.Builder();
        commonBuilder.agent(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) common
                .get(0)));
        commonBuilder.appid("" + common.get(1));
        commonBuilder.cid("" + common.get(2));
        commonBuilder.vid("" + common.get(3));

        // custvars is optional: with a five-element common list, get(5) throws, the exception is
        // swallowed, and custvars stays unset.
        try {
            commonBuilder.custvars(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) common
                    .get(5)));
        } catch (Exception ex) {
        }

        return commonBuilder.build();
    }

    /**
     * Reads body positions 0 pvid, 1 ts, 2 page, 3 duration, 4 prevpvid, 5 prevpage, 6 extra_data
     * map and 7 sequence, matching makePV.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toPV(UBTData ubtData) {

        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        // PV
        PageView.Builder pvBuilder = new PageView.Builder();
        // Parsing via "" + value accepts a Long, an Integer or a numeric string alike; for
        // example, Integer 42 becomes "42" and then 42L. A null becomes "null" and throws
        // NumberFormatException.
        pvBuilder.pvid(Long.valueOf("" + data.get(0)));
        pvBuilder.ts(Long.valueOf("" + data.get(1)));
        pvBuilder.page("" + data.get(2));
        pvBuilder.duration(Long.valueOf("" + data.get(3)));
        pvBuilder.prevpvid(Long.valueOf("" + data.get(4)));
        pvBuilder.prevpage("" + data.get(5));
        pvBuilder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(6)));
        // A missing or unparsable sequence leaves the field unset instead of failing, so a
        // seven-element PV body still converts.
        try {
            pvBuilder.sequence(Long.valueOf("" + data.get(7)));
        } catch (Exception ex) {

        }

        // sid comes from header position 4, the same slot makePV fills with pv.sid.
        pvBuilder.sid(Long.valueOf("" + common.get(4)));

        List<PageView> pv = new ArrayList<PageView>(1);
        pv.add(pvBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.pv(pv);

        return subPackBuilder;
    }

    /**
     * In the trace body, positions 0 to 4 are required and position 5, sequence, is optional.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toUserTrace(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserTrace.Builder traceBuilder = new UserTrace.Builder();
        traceBuilder.pvid(Long.valueOf("" + data.get(0)));
        traceBuilder.ts(Long.valueOf("" + data.get(1)));
        traceBuilder.page("" + data.get(2));
        traceBuilder.trace_code("" + data.get(3));
        traceBuilder
                .extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(4)));
        try {
            traceBuilder.sequence(Long.valueOf("" + data.get(5)));
        } catch (Exception ex) {

        }

        traceBuilder.sid(Long.valueOf("" + common.get(4)));

        List<UserTrace> trace = new ArrayList<UserTrace>(1);
        trace.add(traceBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.trace(trace);

        return subPackBuilder;
    }

    /**
     * The action body has eight slots, and sequence at position 7 is optional.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toUserAction(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserAction.Builder actionBuilder = new UserAction.Builder();
        actionBuilder.pvid(Long.valueOf("" + data.get(0)));
        actionBuilder.ts(Long.valueOf("" + data.get(1)));
        actionBuilder.page("" + data.get(2));
        actionBuilder.action_code("" + data.get(3));
        actionBuilder.target("" + data.get(4));
        actionBuilder.category("" + data.get(5));
        actionBuilder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data
                .get(6)));
        try {
            actionBuilder.sequence(Long.valueOf("" + data.get(7)));
        } catch (Exception ex) {

        }

        actionBuilder.sid(Long.valueOf("" + common.get(4)));

        List<UserAction> action = new ArrayList<UserAction>(1);
        action.add(actionBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.action(action);

        return subPackBuilder;
    }

    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toUserMetric(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserMetric.Builder metricBuilder = new UserMetric.Builder();
        metricBuilder.pvid(Long.valueOf("" + data.get(0)));
        metricBuilder.ts(Long.valueOf("" + data.get(1)));
        metricBuilder.page("" + data.get(2));
        metricBuilder.metric_name("" + data.get(3));
        // Double.valueOf parses the string form; for example, Integer 12 becomes "12" and then
        // 12.0.
        metricBuilder.metric_value(Double.valueOf(data.get(4) + ""));

        metricBuilder.tags(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(5)));

        try {
            metricBuilder.sequence(Long.valueOf("" + data.get(6)));
        } catch (Exception ex) {

        }

        metricBuilder.sid(Long.valueOf("" + common.get(4)));

        List<UserMetric> metric = new ArrayList<UserMetric>(1);
        metric.add(metricBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.metric(metric);

        return subPackBuilder;
    }

    /**
     * Mirrors toUserMetric for monitor records, reading the seven-slot body built by makeMonitor.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toMonitor(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        Monitor.Builder monitorBuilder = new Monitor.Builder();
        monitorBuilder.pvid(Long.valueOf("" + data.get(0)));
        monitorBuilder.ts(Long.valueOf("" + data.get(1)));
        monitorBuilder.page("" + data.get(2));
        monitorBuilder.metric_name("" + data.get(3));
        monitorBuilder.metric_value(Double.valueOf(data.get(4) + ""));
        monitorBuilder.tags(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(5)));
        try {
            monitorBuilder.sequence(Long.valueOf("" + data.get(6)));
        } catch (Exception ex) {

        }

        monitorBuilder.sid(Long.valueOf("" + common.get(4)));

        List<Monitor> monitor = new ArrayList<Monitor>(1);
        monitor.add(monitorBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.common(toCommon(common));
        subPackBuilder.monitor(monitor);

        return subPackBuilder;
    }

    /**
     * The body's first element must be the map built by makeHybrid. No Common is set on the
     * resulting SubPack.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack.Builder toHybrid(UBTData ubtData) {
        Map<String, String> mapData = (Map<String, String>)ubtData.getBody().getData().get(0);

        Hybrid.Builder hybridBuilder = new Hybrid.Builder();

        hybridBuilder.type(mapData.get("type"));
        hybridBuilder.common(mapData.get("common"));
        hybridBuilder.data(mapData.get("data"));
        // Unlike in the other converters, sequence is required here: a missing "seq" key makes
        // parseLong throw NumberFormatException, which toSubPack catches.
        hybridBuilder.sequence(Long.parseLong(mapData.get("seq")));

        List<Hybrid> hybrid = new ArrayList<Hybrid>(1);
        hybrid.add(hybridBuilder.build());

        // SubPack
        SubPack.Builder subPackBuilder = new SubPack.Builder();
        subPackBuilder.hybrid(hybrid);

        return subPackBuilder;
    }
}
