/*
 * Order change request that pairs a full order with an action string; the constants are the action
 * values this class defines, and it has no inherited hotel id.
 */
package com.ctrip.pms.common.api.request;

import com.ctrip.pms.common.api.model.PmsOrderInfo;

public class ModifyPmsOrderRequest {
    public static final String kOrderModifyActionView = "View";
    public static final String kOrderModifyActionBook = "Book";
    public static final String kOrderModifyActionDelete = "Delete";
    public static final String kOrderModifyActionAssign = "Assign";
    public static final String kOrderModifyActionRecover = "Recover";
    public static final String kOrderModifyAndView = "M&V";
    public static final String kOrderModifyActionCancelBook = "CancelBook";

    public static final String kOrderModifyActionMakeup = "Makeup";

    public static final String kOrderModifyActionCancelCheckIn = "CancelCheckIn";
    public static final String kOrderModifyActionCheckIn = "CheckIn";

    /**
     * The constant's name and value differ: the value sent is "PassWord", so compare against the
     * value rather than the name.
     */
    public static final String kOrderModifyActionSendPwd = "PassWord";

    public static final String kOrderModifyActionCancelLeave = "CancelLeave";
    public static final String kOrderModifyActionLeave = "Leave";

	public PmsOrderInfo PmsOrder;
    public String Action;
}
