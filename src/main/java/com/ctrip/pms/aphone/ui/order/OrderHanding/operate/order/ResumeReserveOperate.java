/*
 * Restores a reservation. A detail qualifies only when its status is CXL or DCL, which are two of
 * the statuses that block modifying and cancelling. The only action offered is the confirm-resume
 * action, the order-level check never passes, and no tip is shown.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.ConfireResumeReserveAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ResumeReserveOperate extends AbsOrderOperate{
	public ResumeReserveOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ResumeReserveOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ResumeReserveOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		id = "8";
		name = "恢复预订";
		priority = 8;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// The empty string stored for a null status fails here, and so does CKO.
		if(mRoomState.equals("CXL") || mRoomState.equals("DCL"))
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
		ConfireResumeReserveAction confireResumeReserveAction = new ConfireResumeReserveAction();
		actions.add(confireResumeReserveAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
