/*
 * Check-in action that NewCheckInOperate offers when a stay-in date qualifies.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

// 办理入住
public class DoCheckinAction extends AbsOrderAction {

    public DoCheckinAction() {
        super("3", "办理入住", 3, "CheckIn");
    }
}
