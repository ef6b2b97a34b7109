/*
 * Cancel-close-room operation with value "AVL". It is available only while the room status is
 * "BLK", and it has no order actions, so both getActions overloads return null.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;

import java.util.List;

public class CancelCloseRoomOperate extends AbsForegroundOperate {
    public CancelCloseRoomOperate(RoomStatus rs) {
        super(rs);
        this.id = "6";
        this.name = "取消关房";
        this.value = "AVL";
        this.priority = 6;
    }

    public boolean isCanDo() {
        if ("BLK".equals(mRoomStatus.Status))
            return true;
        else
            return false;
    }

    /**
     * Returns null, not an empty list, so callers must check before iterating.
     */
    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        return null;
    }

    @Override
    public List<AbsOrderAction> getActions() {
        return null;
    }
}
