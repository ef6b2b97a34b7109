package com.ctrip.ubt.mobile.util;

import java.util.Date;

public class NumberUtil {

    private NumberUtil() {
    }


    /**
     * parse the obj to Integer, if failed then return Null
     */
    public static Integer filterInt(Object obj) {
        return filterInt(obj, null);
    }

    /**
     * parse the obj to Integer, if failed then return defVal
     */
    public static Integer filterInt(Object obj,Integer defVal) {
        Integer ret = defVal;
        if ((obj != null)) {
            try {
                if (obj instanceof Number) {
                    ret = ((Number) obj).intValue();
                } else if (obj instanceof String) {
                    ret = Integer.parseInt(String.valueOf(obj));
                }
            } catch (Throwable e) {
            }
        }

        return ret;
    }

    /**
     * parse the obj to Short, if failed then return defVal
     */
    public static Short filterShort(Object obj,Short defVal) {
        Short ret = defVal;
        if ((obj != null)) {
            try {
                if (obj instanceof Number) {
                    ret = ((Number) obj).shortValue();
                } else if (obj instanceof String) {
                    ret = Short.parseShort(String.valueOf(obj));
                }
            } catch (Throwable e) {
            }
        }

        return ret;
    }

    /**
     * parse the obj to Short, if failed then return Null
     */
    public static Short filterShort(Object obj) {
        return filterShort(obj, null);
    }

    /**
     * parse the obj to Long, if failed then return Null
     */
    public static Long filterLong(Object obj) {
        return filterLong(obj, null);
    }

    /**
     * parse the obj to Long, if failed then return defVal
     */
    public static Long filterLong(Object obj, Long defVal) {
        Long ret = defVal;
        if ((obj != null)) {
            try {
                if (obj instanceof Number) {
                    ret = ((Number) obj).longValue();
                } else if (obj instanceof String) {
                    ret = Long.parseLong((String) obj);
                } else if (obj instanceof Date) {
                    ret = ((Date) obj).getTime();
                }
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * parse the obj to String, if failed then return Null
     */
    public static String filterString(Object obj) {
        return filterString(obj, null);
    }

    /**
     * parse the obj to String, if failed then return defVal
     */
    public static String filterString(Object obj, String defVal) {
        String ret = defVal;
        if (obj != null) {
            try {
                if (obj instanceof String) {
                    ret = (String) obj;
                } else {
                    ret = obj.toString();
                }
            } catch (Throwable e) {
            }
        }
        return ret;
    }


    public static void encodeBigEndian(int value, byte[] dst, int index) {
        byte b1=(byte) ((value >> 24) & 0xFF);
        try {
            dst[index] = b1;
            dst[index + 1] = (byte) ((value >> 16) & 0xFF);
            dst[index + 2] = (byte) ((value >> 8) & 0xFF);
            dst[index + 3] = (byte) ((value) & 0xFF);
        } catch (Throwable throwable) {
            LogCatUtil.e("NumberUtil--encodeBigEndian Exception.", throwable.getMessage(), throwable);
        }
    }

    public static int decodeIntBigEndian(byte[] bytes, int index) {
        int i = ((bytes[index] & 0xFF) << 24) | ((bytes[index + 1] & 0xFF) << 16) | ((bytes[index + 2] & 0xFF) << 8) | (bytes[index + 3] & 0xFF);
        return i;
    }
    /**
     * 合并两个byte数组为一个byte数组
     * @return 合并两个byte数组为一个byte数组
     * */
    public static byte[] byteMerge(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
}
