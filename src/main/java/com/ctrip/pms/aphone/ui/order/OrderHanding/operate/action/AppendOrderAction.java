/*
 * Supplementary-order action that AppendOrderOperate returns, carrying value "Makeup".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

//补录订单
public class AppendOrderAction extends AbsOrderAction {
    public AppendOrderAction() {
        super("1", "补录订单", 1, "Makeup");
    }
}
