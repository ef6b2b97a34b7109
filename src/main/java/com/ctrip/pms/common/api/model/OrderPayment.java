/*
 * Serializable payment line on an order, with app-side flags marking whether it was added locally
 * or created by a one-tap spending action.
 */
package com.ctrip.pms.common.api.model;

import com.ctrip.pms.common.R;

import java.io.Serializable;
import java.util.Date;

public class OrderPayment implements Serializable {
    private static final long serialVersionUID = 6401421391606812351L;

    /**
     * Both flags default to false, so payments parsed from the server count as neither local nor
     * spending-generated.
     */
    public boolean isLocalNewAdd = false; //是否是用户新增加的
    public boolean isLocalSpendingPayment = false; //是否一键消费产生的

    public String OrderPaymentId;
    public Date CreateTime;
    public String Amount;
    public long OtaOrderCutPaymentId;
    public String Remark;
    public DictionaryInfo PaymentMethod;
    public String PaymentMethodId;
    public String AmountType;
    public String ActiveStatus;

    /**
     * Compares AmountType case-insensitively, so "gua" and "GUA" both map to deposit. A null or
     * unrecognized type gives the unknown label.
     */
    public int getAmountTypeStringResource() {
        int id;
        if ("GUA".equalsIgnoreCase(this.AmountType)) {
            id = R.string.deposit;
        } else if ("DEP".equalsIgnoreCase(this.AmountType)) {
            id = R.string.collection;
        } else if ("RTN".equalsIgnoreCase(this.AmountType)) {
            id = R.string.refund;
        } else {
            id = R.string.unknown;
        }

        return id;
    }
}
