/*
 * Order deletion, with a fixed id and priority and the value Delete. It is allowed for every
 * detail and, at order level, for orders whose source is API. No action list is built: both
 * getActions overloads return null, and there is no tip.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.List;

public class DeleteOrderOperate extends AbsOrderOperate{
	public DeleteOrderOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public DeleteOrderOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public DeleteOrderOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		id = "10";
		name = "删除订单";
		priority = 10;
		value ="Delete";
	}
	
	@Override
	public boolean isCanDo() {
		// The order check runs first, so mPmsOrderInfo is read even though the detail check always
		// passes.
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		return true;
	}

	@Override
	public boolean isCanDoPmsOrder() {
		// mPmsOrderInfo is set only by the constructors that take a PmsOrderInfo.
		if("API".equals(mPmsOrderInfo.OrderSource))
			return true;
		else
			return false;
	}
	
	@Override
	public List<AbsOrderAction> getActions() {
		return null;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
