/*
 * Converts a list of Java objects into an org.json JSONArray, turning collections and arrays into
 * nested arrays and maps into objects while dropping null entries; arrays are unpacked one level
 * by reflection.
 */
package com.ctrip.ubt.mobile.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONArray put2JSONArray(List<Object> toArray) throws JSONException {
        JSONArray ret = new JSONArray();
        Object obj;
        for (Object aToArray : toArray) {
            obj = aToArray;
            // Nulls are skipped, so [null, "a"] yields ["a"] and later indexes shift down.
            if (null == obj) {
                continue;
            }
            if (obj instanceof java.util.Collection<?>) {
                ret.put(new JSONArray((Collection<?>) obj));
            } else if (obj.getClass().isArray()) {
                ret.put(createJSONArray(obj));
            } else if (obj instanceof Map) {
                ret.put(new JSONObject((Map<?, ?>) obj));
            } else {
                ret.put(obj);
            }
        }

        return ret;
    }

    /**
     * Array.get boxes primitive elements, so int[]{3, 4} becomes [3,4]; each element is put as-is,
     * not converted further.
     */
    private static JSONArray createJSONArray(Object value) {
        int lenth = Array.getLength(value);
        JSONArray array = new JSONArray();
        for (int i = 0; i < lenth; i++) {
            array.put(Array.get(value, i));
        }
        return array;
    }
}
