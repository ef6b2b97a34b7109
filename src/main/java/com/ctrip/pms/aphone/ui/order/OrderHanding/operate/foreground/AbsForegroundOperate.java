/*
 * Base for front-desk operations offered on a room. A subclass sets id, name, priority and
 * sometimes value, decides in isCanDo whether the operation is available from the shared
 * RoomStatus, and lists the order actions it leads to. Equality is by id alone.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.IOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;

import java.io.Serializable;
import java.util.List;

/**
 * 前台操作入口
 */
public abstract class AbsForegroundOperate implements IOperate, Serializable {
    public String id, name, value;
    public int priority;
    /**
     * Shared with the caller; NewCheckInOperate overwrites its StayIn field.
     */
    public RoomStatus mRoomStatus;

    @Override
    public abstract boolean isCanDo();

    @Override
    public boolean equals(Object o) {
        AbsForegroundOperate other = (AbsForegroundOperate) o;
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return (this.id + this.name).hashCode();
    }

    public AbsForegroundOperate(RoomStatus rs) {
        this.mRoomStatus = rs;
    }

    public abstract List<AbsOrderAction> getActions(PmsOrderInfo orderInfo);
}
