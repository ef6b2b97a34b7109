/*
 * Contract for an operation: whether it can be done, and the order actions it offers.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;

import java.util.List;

/**
 * 操作
 */

public interface IOperate {
    boolean isCanDo();

    List<AbsOrderAction> getActions();
}
