/*
 * New-reservation operation, available for an hourly room checked out today or an unblocked room
 * whose StayIn is today or later. It always returns a single DoReserveAction, whether or not an
 * order is passed.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.DoReserveAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewReserveOperate extends AbsForegroundOperate {

    public NewReserveOperate(RoomStatus rs) {
        super(rs);
        this.id = "3";
        this.name = "新建预订";
        this.priority = 3;
    }

    public boolean isCanDo() {
        // A room with an hourly checkout today returns true before the blocked test runs.
        if ("CKO".equals(mRoomStatus.Status) && mRoomStatus.isClockRoom() && DateUtils.eqCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
            // 钟点房退房
            return true;
        }

        if ("BLK".equals(mRoomStatus.Status)) {
            return false;
        }
        // geCompare lets today and later dates pass; for example, a StayIn of yesterday gives
        // false.
        if (DateUtils.geCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
            return true;
        } else {
            return false;
        }
    }

    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        // orderInfo is ignored, so the result matches the no-argument overload.
        return getActions();
    }

    public List<AbsOrderAction> getActions() {

        List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
        AbsOrderAction action = new DoReserveAction();
        actions.add(action);

        return actions;
    }
}
