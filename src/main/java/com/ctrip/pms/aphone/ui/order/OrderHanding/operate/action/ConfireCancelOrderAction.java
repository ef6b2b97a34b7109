/*
 * Confirm-cancel-order action with id and priority 8 and value "CancelBook".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/*
确定取消订单
 */
public class ConfireCancelOrderAction extends AbsOrderAction {

    public ConfireCancelOrderAction() {
        super("8", "确定取消订单", 8, "CancelBook");
    }
}
