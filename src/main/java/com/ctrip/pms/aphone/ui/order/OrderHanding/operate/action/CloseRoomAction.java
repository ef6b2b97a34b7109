/*
 * Close-room action; it shares id "4" and value "Assign" with ConfireAllotRoomAction.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

/**
 * 关房
 */
public class CloseRoomAction extends AbsOrderAction {

    public CloseRoomAction() {
        super("4", "关房", 4, "Assign");
    }
}
