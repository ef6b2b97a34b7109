/*
 * Decides whether room allotment applies to one room detail and offers a single confirm action for
 * it. Only the detail check can pass: isCanDoPmsOrder returns false, so isCanDo follows
 * isCanDoChildOrder. getActions ignores the order it is given and returns a new one-item list on
 * each call.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.ConfireAllotRoomAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AllotRoomOperate extends AbsOrderOperate{

	public AllotRoomOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public AllotRoomOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public AllotRoomOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		// The fixed id feeds equals and hashCode on the base.
		id = "3";
		name = "分房";
		priority = 3;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// Needs status RCV and a stay that has not started yet, or that starts today and ends
		// today or later. For example, in today and out tomorrow passes, while in yesterday fails.
		if(mRoomState.equals("RCV")
				&& (DateUtils.gtCompare(mIndate, mToday) 
						|| (DateUtils.eqCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))
						|| (DateUtils.eqCompare(mIndate, mToday) && DateUtils.gtCompare(mOutDate, mToday))))
			return true;
		else
			return false;
	}

	@Override
	public boolean isCanDoPmsOrder() {
		return false;
	}
	
	@Override
	public List<AbsOrderAction> getActions() {
		List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
		ConfireAllotRoomAction confireLeaveAction = new ConfireAllotRoomAction();
		actions.add(confireLeaveAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
