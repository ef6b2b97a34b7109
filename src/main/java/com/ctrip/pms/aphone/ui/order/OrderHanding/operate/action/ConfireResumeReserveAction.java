/*
 * Confirm-resume-reservation action with id and priority 7 and value "Recover".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/**
 * 确定恢复预订
 */
public class ConfireResumeReserveAction extends AbsOrderAction {

    public ConfireResumeReserveAction() {
        super("7", "确定恢复预订", 7, "Recover");
    }
}
