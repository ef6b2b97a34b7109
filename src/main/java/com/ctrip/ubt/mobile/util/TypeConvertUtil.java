/*
 * Turns loosely typed maps and objects into String-keyed String maps, protobuf MapFieldEntry lists
 * or single strings, using String.valueOf for map values and fastjson for objects that are not
 * maps. The methods share no state, and each builds and returns a new collection or string.
 */
package com.ctrip.ubt.mobile.util;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.protobuf.MapFieldEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TypeConvertUtil {
	private static final String LOG_TAG = "UBTMobileAgent-TypeConvertUtil";

	public static Map<String, String> hashMapConvert(Map<String, Object> oldMap) {
		Map<String, String> newMap = new HashMap<String, String>(oldMap.size());
		for (String key : oldMap.keySet()) {
			// String.valueOf turns a null value into the text "null" rather than dropping the key.
			newMap.put(key, String.valueOf(oldMap.get(key)));
		}
		return newMap;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map<String, String> objectConvertToMap(Object extCustomDataT) {
		Map<String, String> extCustomData = null;
		if (null != extCustomDataT) {
			extCustomData = new HashMap<String, String>();
			if (extCustomDataT instanceof java.util.Map<?, ?>) {
				Map<String, Object> customData = (Map<String, Object>) extCustomDataT;

				Iterator it = customData.entrySet().iterator();
				while (it.hasNext()) {
					Entry entry = (Entry) it.next();
					String key = String.valueOf(entry.getKey());
					String value = String.valueOf(entry.getValue());
					extCustomData.put(key, value);
				}
			} else {
				extCustomData.put("data", JSON.toJSONString(extCustomDataT));
			}
		}
		return extCustomData;
	}

	public static Map<String, String> objectConvertToJson(Object extCustomDataT) {
		// The result is never null: it is empty when the input is null or when serialization
		// throws, and otherwise it holds a single "ubt-json" entry.
		Map<String, String> extCustomData = new HashMap<String, String>();
		if (null != extCustomDataT) {
			try {
				String value = JSON.toJSONString(extCustomDataT);
				extCustomData.put("ubt-json", value);
			} catch (Throwable e) {
				LogCatUtil.e(LOG_TAG, "JSON.toJSONString ERROR." + e.getMessage());
			}
		}
		return extCustomData;
	}

	public static Map<String, String> mapFieldEntryToMap(List<MapFieldEntry> entry) {
		Map<String, String> map = new HashMap<String, String>(entry.size());
		for (int i = 0; i < entry.size(); i++) {
			try {
				// An entry that throws, such as a null element, is skipped, and when a key
				// repeats, the later entry's value wins.
				map.put(entry.get(i).key, entry.get(i).value);
			} catch (Exception e) {
			}
		}
		return map;
	}

	public static List<MapFieldEntry> mapToMapFieldEntry(Map<String, Object> mapData) {
		List<MapFieldEntry> mapFieldEntry = new ArrayList<MapFieldEntry>();
		// Null or empty input yields an empty list, not null.
		if ((mapData != null) && (!mapData.isEmpty())) {
			for (Entry<String, Object> entry : mapData.entrySet()) {
				try {
					mapFieldEntry.add(new MapFieldEntry(entry.getKey(), String.valueOf(entry.getValue())));
				} catch (Exception e) {
				}
			}
		}
		return mapFieldEntry;
	}

	/**
	 * null返回""
	 * 入参为基本数据类型返回其字符串
	 * 复杂对象使用fastjson转换为字符串
	 */
	public static String objectToString(Object obj) {
		String result = "";
		if (null == obj) {
			result = "";
		} else if (obj instanceof String) {
			// Strings come back unchanged, without the quotes that JSON serialization would add.
			result = (String) obj;
		} else if (obj.getClass().isPrimitive()) {
			result = String.valueOf(obj);
		} else if (obj instanceof Integer) {
			result = String.valueOf(obj);
		} else if (obj instanceof Double) {
			result = String.valueOf(obj);
		} else if (obj instanceof Float) {
			result = String.valueOf(obj);
		} else if (obj instanceof Long) {
			result = String.valueOf(obj);
		} else if (obj instanceof Short) {
			result = String.valueOf(obj);
		} else {
			// Types not matched above, such as Boolean or collections, are serialized by fastjson.
			result = JSON.toJSONString(obj);
		}
		return result;
	}

}
