/*
 * Check-in operation, available for an hourly room checked out today or an unblocked room whose
 * StayIn is today. Given an order, it tests each detail's stay-in date by writing it into the
 * shared RoomStatus and rerunning isCanDo. It then offers check-in if any date passes and
 * reservation otherwise; without an order it offers check-in alone.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.DoCheckinAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.DoReserveAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewCheckInOperate extends AbsForegroundOperate {

    public NewCheckInOperate(RoomStatus rs) {
        super(rs);
        this.id = "4";
        this.name = "办理入住";
        this.priority = 4;
    }

    public boolean isCanDo() {
        if ("CKO".equals(mRoomStatus.Status) && mRoomStatus.isClockRoom() && DateUtils.eqCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
            // 钟点房退房
            return true;
        }

        if ("BLK".equals(mRoomStatus.Status)) {
            return false;
        }

        // Only an exact match with today passes here, unlike NewReserveOperate, which also accepts
        // later dates.
        if (DateUtils.eqCompare(DateUtils.parse(mRoomStatus.StayIn, "yyyy-MM-dd"), new Date())) {
            return true;
        } else {
            return false;
        }
    }

    public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
        List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
        AbsOrderAction action_checkin = new DoCheckinAction();
        AbsOrderAction action_reserve = new DoReserveAction();

        boolean isCanDo = false;

        // 任一明细的入住日期可办理入住即可
        for (int i = 0; i < orderInfo.OrderDetails.size(); i++) {
            // This overwrites mRoomStatus.StayIn, so after the loop it holds the last detail's
            // date for anyone sharing the RoomStatus.
            this.mRoomStatus.StayIn = DateUtils.format(orderInfo.OrderDetails.get(i).StayInDate, "yyyy-MM-dd");
            if (this.isCanDo()) {
                isCanDo = true;
            }
        }
        // Example: with details staying in yesterday and today, the second detail sets isCanDo and
        // DoCheckinAction is returned. An empty OrderDetails list leaves it false and gives
        // DoReserveAction.
        if (isCanDo) {
            actions.add(action_checkin);
        } else {
            actions.add(action_reserve);
        }
        return actions;
    }

    @Override
    public List<AbsOrderAction> getActions() {

        List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
        AbsOrderAction action_checkin = new DoCheckinAction();
        actions.add(action_checkin);

        return actions;
    }
}
