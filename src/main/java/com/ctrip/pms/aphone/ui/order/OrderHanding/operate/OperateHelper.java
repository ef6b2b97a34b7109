/*
 * Builds the lists of operations offered for a single order, for a group of orders and for a room.
 * Each list starts with a fixed set of candidate operate objects built on one subject. Every
 * candidate that rejects that subject is then dropped. The group method reuses the per-order and
 * multi-order methods and merges their results through a HashSet, so duplicates collapse by
 * AbsOrderOperate's equals and hashCode. Merged lists are then sorted by ascending priority.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AppendOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.CancelCloseRoomOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.CloseRoomOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewCheckInOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewReserveOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.ViewOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AbsOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AllotRoomOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.CancelOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.CheckinOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ClearingOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.DeleteOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ModifyOrderOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ResumeReserveOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ResumeStayInOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ViewLogOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ViewOriginalOrderOperate;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OperateHelper {
    /**
     * 获取订单的支持的操作
     */
    public static List<AbsOrderOperate> getOrderOperates(OrderDetail orderInfo) {
        // Candidates are added in a fixed order, and that is also the order of the result, since
        // this method never sorts.
        List<AbsOrderOperate> orderOperateList = new ArrayList<>();

        orderOperateList.add(new CancelOrderOperate(orderInfo));
        orderOperateList.add(new CheckinOperate(orderInfo));

        orderOperateList.add(new DeleteOrderOperate(orderInfo));
        orderOperateList.add(new AllotRoomOperate(orderInfo));
        orderOperateList.add(new ResumeReserveOperate(orderInfo));//恢复预定
        orderOperateList.add(new ResumeStayInOperate(orderInfo));//恢复入住
        orderOperateList.add(new ModifyOrderOperate(orderInfo));

        orderOperateList.add(new ClearingOperate(orderInfo));
        orderOperateList.add(new ViewOriginalOrderOperate(orderInfo));
        orderOperateList.add(new ViewLogOperate(orderInfo));

        //把当前订单不可操作的去除
        for (int i = 0; i < orderOperateList.size(); i++) {
            AbsOrderOperate orderOperate = orderOperateList.get(i);
            // An operate is kept only when isCanDoChildOrder accepts this order. Removing an entry
            // shifts later entries left, so i-- makes the next pass re-read the same index: with
            // [A, B, C] and B rejected at i = 1, C moves to index 1 and is checked next.
            if (!orderOperate.isCanDoChildOrder()) {
                orderOperateList.remove(orderOperate);
                i--;
            }
        }

        return orderOperateList;
    }

    /**
     * 获取多个订单的支持的操作
     */
    public static List<AbsOrderOperate> getMoreOrderOperates(List<OrderDetail> orderList) {
        // The set keeps one operate per equality class across all orders, so an action possible on
        // any order appears once. An empty order list yields an empty result.
        Set<AbsOrderOperate> orderOperateSet = new HashSet<AbsOrderOperate>();
        for (int i = 0; i < orderList.size(); i++) {
            OrderDetail orderDetail = orderList.get(i);
            List<AbsOrderOperate> operates = getOrderOperates(orderDetail);

            orderOperateSet.addAll(operates);
        }

        // HashSet iteration order is unspecified, so the set is copied into a list and then
        // sorted.
        List<AbsOrderOperate> orderOperateList = new ArrayList<AbsOrderOperate>();
        Iterator<AbsOrderOperate> lt = orderOperateSet.iterator();
        while (lt.hasNext()) {
            orderOperateList.add(lt.next());
        }

        //配置优先级
        Collections.sort(orderOperateList, new Comparator<AbsOrderOperate>() {
            @Override
            public int compare(AbsOrderOperate lhs, AbsOrderOperate rhs) {
                // Sorts by ascending priority: lhs 3 against rhs 1 returns 1, so priority 1 comes
                // first. Ties return 0, and Collections.sort is stable, so tied entries keep their
                // set iteration order.
                return lhs.priority == rhs.priority ? 0 : (lhs.priority > rhs.priority ? 1 : -1);
            }
        });

        return orderOperateList;
    }

    /**
     * 获取一个pmsOrder支持的操作
     */
    public static List<AbsOrderOperate> getPmsOrderOperates1(PmsOrderInfo orderInfo) {
        // These candidates are judged against the whole group through isCanDoPmsOrder, not per
        // child order.
        List<AbsOrderOperate> pmsOrderOperateList = new ArrayList<>();
        pmsOrderOperateList.add(new CancelOrderOperate(orderInfo));
        pmsOrderOperateList.add(new CheckinOperate(orderInfo));
        pmsOrderOperateList.add(new DeleteOrderOperate(orderInfo));
        pmsOrderOperateList.add(new AllotRoomOperate(orderInfo));
        pmsOrderOperateList.add(new ResumeReserveOperate(orderInfo));//恢复预定
        pmsOrderOperateList.add(new ResumeStayInOperate(orderInfo));//恢复入住
        pmsOrderOperateList.add(new ModifyOrderOperate(orderInfo));
        pmsOrderOperateList.add(new ClearingOperate(orderInfo));
        pmsOrderOperateList.add(new ViewOriginalOrderOperate(orderInfo));
        pmsOrderOperateList.add(new ViewLogOperate(orderInfo));
        //移除当前订单不可操作的
        for (int i = 0; i < pmsOrderOperateList.size(); i++) {
            AbsOrderOperate orderOperate = pmsOrderOperateList.get(i);
            if (!orderOperate.isCanDoPmsOrder()) {
                pmsOrderOperateList.remove(orderOperate);
                i--;
            }
        }

        //加上子订单的操作(去重)
        List<AbsOrderOperate> childOrderOperateList = getMoreOrderOperates(orderInfo.OrderDetails);
        pmsOrderOperateList.addAll(childOrderOperateList);
        // HashSet.add keeps the first of two equal elements. So when a group-level operate equals
        // a child one, the instance built from orderInfo is the one that survives.
        Set<AbsOrderOperate> orderOperateSet = new HashSet<>();
        for (int i = 0; i < pmsOrderOperateList.size(); i++) {
            orderOperateSet.add(pmsOrderOperateList.get(i));
        }

        //配置优先级
        List<AbsOrderOperate> orderOperateList = new ArrayList<AbsOrderOperate>();
        // The merged set has no defined order, so it is copied out and sorted again by priority
        // before returning.
        Iterator<AbsOrderOperate> lt = orderOperateSet.iterator();
        while (lt.hasNext()) {
            orderOperateList.add(lt.next());
        }
        Collections.sort(orderOperateList, new Comparator<AbsOrderOperate>() {
            @Override
            public int compare(AbsOrderOperate lhs, AbsOrderOperate rhs) {
                return lhs.priority == rhs.priority ? 0 : (lhs.priority > rhs.priority ? 1 : -1);
            }
        });
        return orderOperateList;
    }

    public static List<AbsForegroundOperate> getForegroundOperates(RoomStatus roomInfo) {
        // There are six room-level candidates, all built on the same RoomStatus.
        List<AbsForegroundOperate> operates = new ArrayList<>();
        operates.add(new ViewOperate(roomInfo));
        operates.add(new AppendOrderOperate(roomInfo));
        operates.add(new NewCheckInOperate(roomInfo));
        operates.add(new NewReserveOperate(roomInfo));
        operates.add(new CloseRoomOperate(roomInfo));
        operates.add(new CancelCloseRoomOperate(roomInfo));

        for (int i = 0; i < operates.size(); i++) {
            AbsForegroundOperate operate = operates.get(i);
            // An operate is kept only when isCanDo returns true. The i-- re-reads the index that a
            // removal just refilled, as in the order filters above.
            if (!operate.isCanDo()) {
                operates.remove(operate);
                i--;
            }
        }

        Collections.sort(operates, new Comparator<AbsForegroundOperate>() {
            @Override
            public int compare(AbsForegroundOperate lhs, AbsForegroundOperate rhs) {
                // Orders the operates by ascending priority, lowest value first.
                return lhs.priority > rhs.priority ? 1 : -1;
            }
        });

        return operates;
    }
}
