/*
 * Defines the view-log operation: id "6" and priority 6. It is always available at the order level
 * and never for child orders. It supplies no actions.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.List;

public class ViewLogOperate extends AbsOrderOperate{
	public ViewLogOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ViewLogOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ViewLogOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		id = "6";
		name = "查看日志";
		priority = 6;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		return false;
	}

	@Override
	public boolean isCanDoPmsOrder() {
		// Always true, so isCanDo is always true for this operation.
		return true;
	}
	
	@Override
	public List<AbsOrderAction> getActions() {
		// Returns null rather than a list; the order argument of the other overload is ignored.
		return null;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
