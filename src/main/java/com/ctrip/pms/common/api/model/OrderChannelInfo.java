/*
 * Serializable booking channel with a commission whose meaning depends on CommissionType.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;

public class OrderChannelInfo implements Serializable {
    private static final long serialVersionUID = -7402810060167195441L;
    public static final String kCommissionTypeAMT = "AMT"; // 金额
    public static final String kCommissionTypePCT = "PCT"; // 百分比

    public String ChannelId;
    public String ChannelName;
    /**
     * Holds a fixed amount when CommissionType is "AMT" and a percentage when it is "PCT".
     */
    public float CommissionValue;
    public String CommissionType;
}
