/*
 * Holds shared UBT constants: dispatcher states, the network-type codes returned by
 * NetworkUtil.getNetworkType, and size limits for outgoing packs.
 */
package com.ctrip.ubt.mobile.common;

public class Constant {
    /**
     * The private constructor keeps this class a holder of static values only.
     */
    private Constant() {}

    // Dispatcher状态
    public static final Integer Init = 0;
    public static final Integer Load_Queue = 3;
    public static final Integer Send_Data = 4;

    // 网络类型，与NetworkUtil.getNetworkType一致
    public static final Integer NET_TYPE_NONE = 0;
    public static final Integer NET_TYPE_2G = 1;
    public static final Integer NET_TYPE_3G = 2;
    public static final Integer NET_TYPE_4G = 3;
    public static final Integer NET_TYPE_WIFI = 5;

    // 单次GET请求JSON的最大字符数
    public static final int PACK_MAX_SIZE = 6000;
    // protobuf包的最大字节数
    public static final int PROTOBUF_PACK_MAX_SIZE = 512 * 1024;
}
