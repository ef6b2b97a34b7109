/*
 * Confirm-room-allotment action; it equals a CloseRoomAction because both use id "4".
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/**
 * 确定分房
 */
public class ConfireAllotRoomAction extends AbsOrderAction {

    public ConfireAllotRoomAction() {
        super("4", "确定分房", 4, "Assign");
    }
}
