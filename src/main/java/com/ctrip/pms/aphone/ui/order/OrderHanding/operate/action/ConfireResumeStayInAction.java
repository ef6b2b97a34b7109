/*
 * Confirm-resume-stay-in action; its value is "CancelLeave", and its id and priority are 6.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/**
 * 确定恢复入住
 */
public class ConfireResumeStayInAction extends AbsOrderAction {

    public ConfireResumeStayInAction() {
        super("6", "确定恢复入住", 6, "CancelLeave");
    }
}
