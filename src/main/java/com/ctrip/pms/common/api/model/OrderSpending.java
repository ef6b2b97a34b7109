/*
 * Serializable spending item added to an order, with amount and payment method stored as text.
 */
package com.ctrip.pms.common.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 一键添加消费项目
 */
public class OrderSpending implements Serializable {

    private static final long serialVersionUID = -6096490220984467906L;

    public String OrderSpendingId;
    public Date CreateTime;

    public String Amount;
    public String PaymentMethodId;
    public String Remark;
    public String SpendingType;
    public String PayStatus;


    /**
     * False by default; only set for items created on the device.
     */
    public boolean isNewAdd = false;
}
