/*
 * Close-room operation with value "BLK". It is offered when the room is not already blocked and
 * its date is not before now, and like the cancel operation it yields null instead of order
 * actions.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class CloseRoomOperate extends AbsForegroundOperate {
    public CloseRoomOperate(RoomStatus rs) {
        super(rs);
        this.id = "5";
        this.name = "关房";
        this.value = "BLK";
        this.priority = 5;
    }

    public boolean isCanDo() {
        // geCompare must hold, meaning the date is at or after now; a blocked room or a past date
        // returns false.
        if ("BLK".equals(mRoomStatus.Status) || !DateUtils.geCompare(mRoomStatus.date, new Date()))
            return false;
        else
            return true;
    }

    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        return null;
    }

    @Override
    public List<AbsOrderAction> getActions() {

        return null;
    }
}
