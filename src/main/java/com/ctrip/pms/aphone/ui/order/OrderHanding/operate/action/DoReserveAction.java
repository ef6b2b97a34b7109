/*
 * Reservation action returned by NewReserveOperate, and by NewCheckInOperate when no date
 * qualifies.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action;

//办理预订
public class DoReserveAction extends AbsOrderAction {
    public DoReserveAction() {
        super("5", "办理预订", 5, "Book");
    }
}
