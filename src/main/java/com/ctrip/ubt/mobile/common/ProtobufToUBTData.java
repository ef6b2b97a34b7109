/*
 * Converts protobuf SubPack records into UBTData, the header-plus-body form used elsewhere in this
 * package. Each makeX(SubPack) reads only the first record of one SubPack list and copies its
 * fields into a positional body list. It then fills the header's common list from SubPack.common
 * in a fixed order that UBTDataToProtobuf reads back by index: agent, appid, cid, vid, the
 * record's sid, custvars. The makeX(Message) overloads use a UBTData already on the message when
 * there is one. The monitor helpers batch many Monitor records and group their bodies under shared
 * headers.
 */
package com.ctrip.ubt.mobile.common;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers; the private constructor prevents instances.
 */
public class ProtobufToUBTData {
	private ProtobufToUBTData() {

	}

	/**
	 * Returns null when subpack is null or has no pv entries, and ignores every pv entry after the
	 * first. Body positions run from 0 pvid to 7 sequence, the same indices toPV reads, so
	 * sequence must stay at index 7.
	 */
	public static UBTData makePV(SubPack subpack) {

		UBTData ubtdata = null;

		if (subpack != null && subpack.pv.size() > 0) {
			ubtdata = new UBTData("m_pv", "2");

			PageView pv = subpack.pv.get(0);
			// The UBTData is created before this check, so a null first entry yields a non-null
			// result with no common values and the constructor's empty body.
			if (pv != null) {
				List<Object> data = new ArrayList<Object>();
				data.add(pv.pvid);
				data.add(pv.ts);
				data.add(pv.page);
				data.add(pv.duration);
				data.add(pv.prevpvid);
				data.add(pv.prevpage);
				data.add(TypeConvertUtil.mapFieldEntryToMap(pv.extra_data));
				data.add(pv.sequence);

				// The order matters because UBTDataToProtobuf reads common by position: index 4
				// must be the record's sid and index 5 custvars. subpack.common must be non-null
				// here.
				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
				ubtdata.addCommon(subpack.common.appid);
				ubtdata.addCommon(subpack.common.cid);
				ubtdata.addCommon(subpack.common.vid);
				ubtdata.addCommon(pv.sid);
				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}

	/**
	 * Returns the message's cached UBTData when present; otherwise it converts the message's
	 * SubPack without storing the result on the message. ubtMsg must be non-null.
	 */
	public static UBTData makePV(Message ubtMsg) {
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makePV(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}

	/**
	 * Same shape as makePV but for the first trace record; body indices 0 pvid to 5 sequence match
	 * what toUserTrace reads.
	 */
	public static UBTData makeTrace(SubPack subpack) {

		UBTData ubtdata = null;

		if (subpack != null && subpack.trace.size() > 0) {
			ubtdata = new UBTData("m_trace", "3");

			UserTrace trace = subpack.trace.get(0);
			if (trace != null) {
				List<Object> data = new ArrayList<Object>();
				data.add(trace.pvid);
				data.add(trace.ts);
				data.add(trace.page);
				data.add(trace.trace_code);
				data.add(TypeConvertUtil.mapFieldEntryToMap(trace.extra_data));
				data.add(trace.sequence);

				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
				ubtdata.addCommon(subpack.common.appid);
				ubtdata.addCommon(subpack.common.cid);
				ubtdata.addCommon(subpack.common.vid);
				ubtdata.addCommon(trace.sid);
				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}

	public static UBTData makeTrace(Message ubtMsg) {
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makeTrace(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}

	/**
	 * Uses the first action record only; target and category sit at indices 4 and 5, so sequence
	 * lands at index 7.
	 */
	public static UBTData makeAction(SubPack subpack) {

		UBTData ubtdata = null;

		if (subpack != null && subpack.action.size() > 0) {
			ubtdata = new UBTData("m_action", "3");

			UserAction action = subpack.action.get(0);
			if (action != null) {
				List<Object> data = new ArrayList<Object>();
				data.add(action.pvid);
				data.add(action.ts);
				data.add(action.page);
				data.add(action.action_code);
				data.add(action.target);
				data.add(action.category);
				data.add(TypeConvertUtil.mapFieldEntryToMap(action.extra_data));
				data.add(action.sequence);

				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
				ubtdata.addCommon(subpack.common.appid);
				ubtdata.addCommon(subpack.common.cid);
				ubtdata.addCommon(subpack.common.vid);
				ubtdata.addCommon(action.sid);
				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}

	public static UBTData makeAction(Message ubtMsg) {
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makeAction(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}


	/**
	 * In the metric body, metric_value is at index 4, tags at 5 and sequence at 6, the positions
	 * toUserMetric reads back.
	 */
	public static UBTData makeMetric(SubPack subpack) {

		UBTData ubtdata = null;

		if (subpack != null && subpack.metric.size() > 0) {
			ubtdata = new UBTData("m_metric", "3");

			UserMetric metric = subpack.metric.get(0);
			if (metric != null) {
				List<Object> data = new ArrayList<Object>();
				data.add(metric.pvid);
				data.add(metric.ts);
				data.add(metric.page);
				data.add(metric.metric_name);
				data.add(metric.metric_value);
				data.add(TypeConvertUtil.mapFieldEntryToMap(metric.tags));
				data.add(metric.sequence);

				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
				ubtdata.addCommon(subpack.common.appid);
				ubtdata.addCommon(subpack.common.cid);
				ubtdata.addCommon(subpack.common.vid);
				ubtdata.addCommon(metric.sid);
				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.custvars));

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}

	public static UBTData makeMetric(Message ubtMsg) {
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makeMetric(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}

	/**
	 * Same layout as makeMetric, but taken from the monitor list with version "1";
	 * monitorListToUBTBodyList builds identical bodies for many records.
	 */
	public static UBTData makeMonitor(SubPack subpack){
		UBTData ubtdata = null;

		if (subpack != null && subpack.monitor.size() > 0) {
			ubtdata = new UBTData("m_monitor", "1");

			Monitor monitor = subpack.monitor.get(0);
			if (monitor != null) {
				List<Object> data = new ArrayList<Object>();
				data.add(monitor.pvid);
				data.add(monitor.ts);
				data.add(monitor.page);
				data.add(monitor.metric_name);
				data.add(monitor.metric_value);
				data.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
				data.add(monitor.sequence);

				ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(subpack.common.agent));
				ubtdata.addCommon(subpack.common.appid);
				ubtdata.addCommon(subpack.common.cid);
				ubtdata.addCommon(subpack.common.vid);
				ubtdata.addCommon(monitor.sid);
				ubtdata.addCommon(TypeConvertUtil
						.mapFieldEntryToMap(subpack.common.custvars));

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}

	public static UBTData makeMonitor(Message ubtMsg){
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makeMonitor(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}

	/**
	 * Hybrid records get no common header values. The body is a single map keyed type, common,
	 * data and seq, which toHybrid unpacks.
	 */
	public static UBTData makeHybrid(SubPack subpack){
		UBTData ubtdata = null;

		if (subpack != null && subpack.hybrid.size() > 0) {
			ubtdata = new UBTData("m_hybrid", "1");

			Hybrid hybrid = subpack.hybrid.get(0);
			if (hybrid != null) {
				List<Object> data = new ArrayList<Object>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", hybrid.type);
				map.put("common", hybrid.common);
				map.put("data", hybrid.data);
				// Converting sequence to its string form requires it to be non-null here; toHybrid
				// parses it back with Long.parseLong.
				map.put("seq", hybrid.sequence.toString());

				data.add(map);

				ubtdata.putBody(data);
			}
		}

		return ubtdata;
	}
	/**
	 * Uses the cached UBTData or converts the SubPack, like the other Message overloads.
	 */
	public static UBTData makeHybrid(Message ubtMsg){
		UBTData ubtData = ubtMsg.getUbtData();
		ubtData = ubtData == null ? makeHybrid(ubtMsg.getSubPack()) : ubtData;
		return ubtData;
	}

	/**
	 * Chooses the converter by type name; any other value, including null, yields null. Each
	 * branch can also return null when the subpack lacks that list.
	 */
	public static UBTData subpackToUBTData(SubPack subpack, String type) {
		UBTData ubtdata = null;
		if ("m_trace".equals(type)) {
			ubtdata = makeTrace(subpack);
		} else if ("m_metric".equals(type)) {
			ubtdata = makeMetric(subpack);
		} else if ("m_monitor".equals(type)) {
			ubtdata = makeMonitor(subpack);
		} else if ("m_hybrid".equals(type)) {
			ubtdata = makeHybrid(subpack);
		} else if ("m_action".equals(type)) {
			ubtdata = makeAction(subpack);
		} else if ("m_pv".equals(type)) {
			ubtdata = makePV(subpack);
		}
		return ubtdata;
	}

	/**
	 * Returns null rather than an empty list for a null or empty input. Each Monitor becomes one
	 * Body with the same seven-slot layout as makeMonitor, and no ID is set on these bodies.
	 */
	public static List<Body> monitorListToUBTBodyList(List<Monitor> monitorList) {
		List<Body> bodyList = null;
		if (monitorList != null && monitorList.size() > 0) {
			bodyList = new ArrayList<Body>(monitorList.size());
			for (Monitor monitor : monitorList) {
				List<Object> data = new ArrayList<Object>();
				data.add(monitor.pvid);
				data.add(monitor.ts);
				data.add(monitor.page);
				data.add(monitor.metric_name);
				data.add(monitor.metric_value);
				data.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
				data.add(monitor.sequence);

				Body body = new Body();
				body.setData(data);

				bodyList.add(body);
			}
		}
		return bodyList;
	}

	/**
	 * Builds one header per Common key and attaches all of that key's monitors as bodies. The sid
	 * in header position 4 comes from the first monitor only, so each list must be non-empty, and
	 * the sids of the other monitors do not appear in the header.
	 */
	public static Map<Header, List<Body>> realTimeSendMonitorCacheToUBTMonitorCache(Map<Common, List<Monitor>> realTimeSendCache){
		Map<Header, List<Body>> ubtMonitorCache = new HashMap<Header, List<Body>>();
		for (Common commonKey : realTimeSendCache.keySet()) {
			UBTData ubtdata = new UBTData("m_monitor", "1");
			List<Monitor> monitorList = realTimeSendCache.get(commonKey);
			ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(commonKey.agent));
			ubtdata.addCommon(commonKey.appid);
			ubtdata.addCommon(commonKey.cid);
			ubtdata.addCommon(commonKey.vid);
			ubtdata.addCommon(monitorList.get(0).sid);
			ubtdata.addCommon(TypeConvertUtil.mapFieldEntryToMap(commonKey.custvars));
			// Header is the HashMap key, so two Common keys whose headers are equal by
			// Header.equals overwrite each other here.
			ubtMonitorCache.put(ubtdata.getHeader(), monitorListToUBTBodyList(monitorList));
		}
		return ubtMonitorCache;
	}

	/**
	 * Keeps input order. A subpack without monitors adds a null entry, so the result always has
	 * subPackList.size() elements.
	 */
	public static List<UBTData> monitorSubPackListToUBTList(List<SubPack> subPackList){
		List<UBTData> ubtDataList = new ArrayList<UBTData>(subPackList.size());

		for(int index = 0; index < subPackList.size(); ++index){
			SubPack subpack = subPackList.get(index);
			UBTData ubtdata = makeMonitor(subpack);
			ubtDataList.add(ubtdata);
		}

		return ubtDataList;
	}

	/**
	 * Groups monitor bodies from many subpacks by header: subpacks whose headers compare equal
	 * share one body list, in input order. Each subpack must hold a monitor, because makeMonitor
	 * otherwise returns null and setID then fails.
	 */
	public static Map<Header, List<Body>> monitorSubPackListToUBTMonitorCache(List<SubPack> subPackList) {

		Map<Header, List<Body>> ubtMonitorCache = new HashMap<Header, List<Body>>();

		for(int index = 0; index < subPackList.size(); ++index){
			SubPack subpack = subPackList.get(index);
			UBTData ubtdata = makeMonitor(subpack);
			// Tags the body with its position in subPackList; for example, the third subpack's
			// body gets ID 2.
			ubtdata.setID(index);

			// The lookup and the insert rely on Header's equals and hashCode to merge identical
			// headers into one entry.
			List<Body> bodyList = ubtMonitorCache.get(ubtdata.getHeader());
			if (bodyList == null) {
				bodyList = new ArrayList<Body>();
				ubtMonitorCache.put(ubtdata.getHeader(), bodyList);
			}

			bodyList.add(ubtdata.getBody());
		}

		return ubtMonitorCache;
	}
}
