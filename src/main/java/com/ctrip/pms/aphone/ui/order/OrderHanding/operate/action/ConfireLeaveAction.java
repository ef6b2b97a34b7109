/*
 * Confirm-departure action with id and priority 2, sending value "Leave".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/**
 * 确定离店
 */
public class ConfireLeaveAction extends AbsOrderAction {

    public ConfireLeaveAction() {
        super("2", "确定离店", 2, "Leave");
    }
}
