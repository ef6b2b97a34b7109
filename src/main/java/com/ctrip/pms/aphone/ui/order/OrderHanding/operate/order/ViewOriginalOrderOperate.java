/*
 * Defines the view-original-order operation: id "5" and priority 5. It is available at the order
 * level only when mPmsOrderInfo is API-sourced and carries an ExtraOrderNo. It is never offered
 * for child orders and supplies no actions.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import android.text.TextUtils;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.List;

public class ViewOriginalOrderOperate extends AbsOrderOperate{
	public ViewOriginalOrderOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ViewOriginalOrderOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ViewOriginalOrderOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		return null;
	}

	private void init() {
		id = "5";
		name = "查看原始订单";
		priority = 5;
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
		// Both conditions are required; an order from another source, or one whose ExtraOrderNo is
		// empty, is excluded.
		if(mPmsOrderInfo.isSourceApi() && !TextUtils.isEmpty(mPmsOrderInfo.ExtraOrderNo))
			return true;
		else
			return false;
	}
	
	@Override
	public List<AbsOrderAction> getActions() {
		// Returns null, like the overload that ignores its order argument.
		return null;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}
}
