/*
 * Allows cancelling a detail unless its status is one of three excluded codes, and offers one
 * confirm-cancel action. getOperateTips builds a warning for channel orders paid FG whose check-in
 * date has been reached. It reads the order passed in, not the stored mPmsOrderInfo, and returns
 * null when no rule matches.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.ConfireCancelOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CancelOrderOperate extends AbsOrderOperate{
	public CancelOrderOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public CancelOrderOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public CancelOrderOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	private void init() {
		id = "9";
		name = "取消订单";
		priority = 9;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// Any status other than CXL, DCL and CKO passes, including the empty string stored for a
		// null status.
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
		List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
		ConfireCancelOrderAction confireCancelOrderAction = new ConfireCancelOrderAction();
		actions.add(confireCancelOrderAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		return getActions();
	}

	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		String value =  null;
		
		// Both tips need payment type FG and a check-in date on or before now. If an order meets
		// both source tests, the first branch wins. An order whose check-in is still in the future
		// gets null.
		if(mPmsOrderInfo.isCtripSourceApi() 
				&& "FG".equals(mPmsOrderInfo.PaymentType)
				&& DateUtils.leCompare(mPmsOrderInfo.CheckInDate, new Date()))
			value = "确认取消后将同步\"未入住\"状态到携程eBooking审核。";
		else if(mPmsOrderInfo.isQunarNoShowAPIOrder() 
				&& "FG".equals(mPmsOrderInfo.PaymentType)
				&& DateUtils.leCompare(mPmsOrderInfo.CheckInDate, new Date()))
			value = "确认取消后将同步\"未入住\"状态到去哪儿eBooking审核。";
		
		return value;
	}
}
