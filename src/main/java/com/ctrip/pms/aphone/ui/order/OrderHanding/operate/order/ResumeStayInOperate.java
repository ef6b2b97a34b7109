/*
 * Defines the operation that resumes a stay: id "7" and priority 7. It is offered only for a child
 * order whose mRoomState is "CKO" and never at the order level. Its single action is
 * ConfireResumeStayInAction. Each constructor hands its arguments to the base class and then sets
 * the identity fields through init().
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.ConfireResumeStayInAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ResumeStayInOperate extends AbsOrderOperate{
	public ResumeStayInOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ResumeStayInOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ResumeStayInOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		id = "7";
		name = "恢复入住";
		priority = 7;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// Compares mRoomState with equals, so it needs a non-null room state.
		if(mRoomState.equals("CKO"))
			return true;
		else
			return false;
	}

	@Override
	public boolean isCanDoPmsOrder() {
		// Always false, so availability rests entirely on the child-order check.
		return false;
	}
	
	@Override
	public List<AbsOrderAction> getActions() {
		List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
		ConfireResumeStayInAction confireResumeStayInAction = new ConfireResumeStayInAction();
		actions.add(confireResumeStayInAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		// The order argument is ignored; every call returns a new list holding one confirm action.
		return getActions();
	}
}
