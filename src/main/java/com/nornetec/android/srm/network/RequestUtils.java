/*
 * Builds URL query strings, one from an object's own declared fields via reflection and one from
 * device details.
 */
package com.nornetec.android.srm.network;

import android.content.Context;

import com.nornetec.android.srm.utils.QTools;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class RequestUtils {

    /**
     * Each non-null field becomes name=encoded value, the first one after "?" and the rest after
     * "&". For example, fields a="x y", b=null and c=3 give "?a=x+y&c=3". Only fields declared on
     * the object's own class are read, and an object with no non-null fields gives "".
     */
    public static String getParamString(Object object){
        String param = "";
        if(object == null){
            throw new RuntimeException("业务参数不能为空……");
        }
        Class classType = object.getClass();
        Field[] fs = classType.getDeclaredFields();
        if (fs == null && fs.length <= 0){
            throw new RuntimeException("业务参数不能为空……");
        }
        boolean isFirst = true;
        try {
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                // Needed so private fields can be read.
                f.setAccessible(true); // 设置些属性是可以访问的
                Object val;
                val = f.get(object);
                if(val != null){
                    if(isFirst){
                        param = "?"+f.getName()+"="+URLEncoder.encode(val.toString(), "UTF-8");
                    } else {
                        param = param+"&"+f.getName()+"="+URLEncoder.encode(val.toString(), "UTF-8");
                    }
                    isFirst = false;
                }
            }
        } catch (Exception e){
        }
        return param;
    }
    /**
     * Joins model, deviceId, dpi, size and osVersion with "&", with no leading "?" and values not
     * URL-encoded.
     */
    public static String getCParam(Context context){
        String cParam = "model="+QTools.getModel();
        cParam = cParam+"&deviceId="+QTools.getDeviceId(context);
        cParam = cParam+"&dpi="+QTools.getDpi(context);
        cParam = cParam+"&size="+QTools.getSize(context);
        cParam = cParam+"&osVersion="+QTools.getOSVersion();
        return cParam;
    }
}
