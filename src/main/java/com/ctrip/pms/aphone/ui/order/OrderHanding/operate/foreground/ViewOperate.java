/*
 * View-order operation, available only for an hourly room in status "LFT" whose StayIn is today or
 * earlier. Any other room gives false, and both getActions overloads return null.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class ViewOperate extends AbsForegroundOperate {
    public ViewOperate(RoomStatus rs) {
        super(rs);
        this.id = "1";
        this.name = "查看订单";
        this.priority = 1;
    }

    // LFT 钟点房 入住日期不晚于今天
    public boolean isCanDo() {
        if ("LFT".equals(mRoomStatus.Status) && mRoomStatus.isClockRoom()) {
            // Less-than or equal together mean not after today; for example, a StayIn of tomorrow
            // returns false.
            if (DateUtils.ltCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date()) || DateUtils.eqCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public List<AbsOrderAction> getActions() {
        // This operation has no actions, so callers get null.
        return null;
    }

    @Override
    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        return null;
    }
}
