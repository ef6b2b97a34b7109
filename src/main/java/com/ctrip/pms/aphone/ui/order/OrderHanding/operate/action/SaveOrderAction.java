/*
 * Save action with id and priority 9; its value is "View".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

//保存订单
public class SaveOrderAction extends AbsOrderAction {
    public SaveOrderAction() {
        super("9", "保存", 9, "View");
    }
}
