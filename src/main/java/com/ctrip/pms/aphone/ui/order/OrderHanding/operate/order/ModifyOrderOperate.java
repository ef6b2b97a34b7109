/*
 * Allows modifying a detail unless its status is CXL, DCL or CKO, and always offers a single save
 * action. The order-level check never passes. Both getActions overloads return the same fresh
 * list, and no tip text is produced.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.SaveOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ModifyOrderOperate extends AbsOrderOperate{
	public ModifyOrderOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ModifyOrderOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ModifyOrderOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}
	
	private void init() {
		id = "4";
		name = "修改订单";
		priority = 4;
	}
	
	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// Same status rule as cancelling. The empty string stored for a null status passes.
		if(!mRoomState.equals("CXL") && !mRoomState.equals("DCL") && !mRoomState.equals("CKO"))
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
		// A new list is built on every call, so callers may change it freely.
		List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
		SaveOrderAction saveOrderAction = new SaveOrderAction();
		actions.add(saveOrderAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
