/*
 * Supplementary-order operation. It is available for an hourly room checked out today, or for any
 * unblocked room whose date is before now, and it always yields one AppendOrderAction.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AppendOrderAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppendOrderOperate extends AbsForegroundOperate {

    public AppendOrderOperate(RoomStatus rs) {
        super(rs);
        this.id = "2";
        this.name = "补录订单";
        this.priority = 2;
    }

    public boolean isCanDo() {
        // The hourly checkout case is tested before the blocked test, so it wins over it. StayIn
        // is parsed as yyyy-MM-dd and must equal today by DateUtils.eqCompare.
        if ("CKO".equals(mRoomStatus.Status) && mRoomStatus.isClockRoom() && DateUtils.eqCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
            // 钟点房退房
            return true;
        }


        if ("BLK".equals(mRoomStatus.Status)) {
            return false;
        }

        // The room date must be earlier than the current moment as ltCompare judges it; for
        // example, a past date passes and a future one gives false.
        if (DateUtils.ltCompare(mRoomStatus.date, new Date())) {
            return true;
        } else {
            return false;
        }
    }

    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        return getActions();
    }

    public List<AbsOrderAction> getActions() {
        List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
        AbsOrderAction action = new AppendOrderAction();
        actions.add(action);
        return actions;
    }
}
