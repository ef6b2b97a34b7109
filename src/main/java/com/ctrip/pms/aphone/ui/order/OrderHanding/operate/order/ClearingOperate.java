/*
 * Decides when checkout settlement applies and follows the same shape as the check-in operation.
 * There is a per-detail rule on status and dates, and an order-wide scan in
 * getActions(PmsOrderInfo) that swaps each detail's data into the inherited fields. A qualifying
 * detail gives the confirm-leave action, otherwise the save action. getOperateTips warns about
 * channel orders whose check-out date has been reached.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.ConfireLeaveAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.SaveOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClearingOperate extends AbsOrderOperate{
	
	public ClearingOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public ClearingOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}
	
	public ClearingOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}

	private void init() {
		id = "1";
		name = "离店结算";
		priority = 1;
	}
	
	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}
	
	@Override
	public boolean isCanDoChildOrder() {
		// RCV passes when stay-in and stay-out are both today, or when the stay began before today
		// and ends today or earlier. For example, in yesterday and out today passes, while in
		// today and out tomorrow fails.
		if(mRoomState.equals("RCV")
				&& ((DateUtils.eqCompare(mIndate, mToday) 
						&& DateUtils.eqCompare(mOutDate, mToday))//入住日期等于今天,离店日期等于今天
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))//入住日期早于今天,离店日期等于今天
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.ltCompare(mOutDate, mToday))))//入住日期早于今天,离店日期早于今天
			return true;
		else if(mRoomState.equals("INI")
				&& ((DateUtils.ltCompare(mIndate, mToday) && DateUtils.ltCompare(mOutDate, mToday))
					|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))))
			return true;
		else if(mRoomState.equals("CKN"))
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
		ConfireLeaveAction confireLeaveAction = new ConfireLeaveAction();
		actions.add(confireLeaveAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		// True once any detail passes; the loop never resets it.
		boolean isCanDoChildOrder = false;
		for(int i = 0 ; i < orderInfo.OrderDetails.size(); i++){
			OrderDetail orderDetail = orderInfo.OrderDetails.get(i);
			// Loads each detail into the fields that isCanDoChildOrder reads, and they keep the
			// last detail's values afterwards. An empty list gives the save action.
			mOrderDetail = orderDetail;
			mRoomState = mOrderDetail.OrderDetailStatus;
			mIndate = mOrderDetail.StayInDate;
			mOutDate = mOrderDetail.StayOutDate;
			mToday = new Date();
			if(mRoomState == null){
				mRoomState = "";
			}
			
			if(isCanDoChildOrder())
				isCanDoChildOrder = true;
		}
		
		List<AbsOrderAction> actions = new ArrayList<AbsOrderAction>();
		ConfireLeaveAction confireLeaveAction = new ConfireLeaveAction();
		SaveOrderAction saveOrderAction = new SaveOrderAction();
		if(isCanDoChildOrder)
			actions.add(confireLeaveAction);
		else
			actions.add(saveOrderAction);
		return actions;
	}

	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		String value =  null;
		
		// Needs a check-in before now, a check-out on or before now, and order status RCV. For
		// example, a stay that ended yesterday qualifies, and one ending tomorrow does not.
		if(mPmsOrderInfo != null
				&& mPmsOrderInfo.CheckInDate != null 
				&& mPmsOrderInfo.CheckOutDate != null 
				&& DateUtils.ltCompare(mPmsOrderInfo.CheckInDate, new Date())
				&& DateUtils.leCompare(mPmsOrderInfo.CheckOutDate, new Date())
				&& mPmsOrderInfo.OrderStatus.equals("RCV"))
		{
			// Channel id 2 or 7 selects the tip text; any other channel gives null.
			if(Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource) && "2".equals(mPmsOrderInfo.Channel.ChannelId))
				value =  "该订单离店日期已过,确认离店后将同步\"已离店\"状态到携程eBooking审核。";
			else if(Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource) && "7".equals(mPmsOrderInfo.Channel.ChannelId))
				value =  "该订单离店日期已过,确认离店后将同步\"已离店\"状态到去哪儿eBooking审核。";
		}
		
		return value;
	}
}
