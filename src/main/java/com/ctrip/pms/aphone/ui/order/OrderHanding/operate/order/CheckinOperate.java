/*
 * Decides when check-in applies and what the check-in button does. For one detail,
 * isCanDoChildOrder checks the status and where today falls between the stay-in and stay-out
 * dates. For a whole order, getActions(PmsOrderInfo) loads each detail into the inherited fields
 * in turn and runs that same check. It offers the check-in action if any detail qualifies,
 * otherwise a save action. getOperateTips warns about channel orders whose check-in date has
 * passed.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.DoCheckinAction;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.SaveOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckinOperate extends AbsOrderOperate{
	public CheckinOperate(PmsOrderInfo pmsOrderInfo, OrderDetail orderDetail) {
		super(pmsOrderInfo, orderDetail);
		init();
	}

	public CheckinOperate(OrderDetail orderDetail) {
		super(orderDetail);
		init();
	}
	
	public CheckinOperate(PmsOrderInfo pmsOrderInfo) {
		super(pmsOrderInfo);
		init();
	}

	private void init() {
		id = "2";
		name = "办理入住";
		priority = 2;
	}

	@Override
	public boolean isCanDo() {
		return isCanDoPmsOrder() || isCanDoChildOrder();
	}

	@Override
	public boolean isCanDoChildOrder() {
		// RCV passes whenever stay-in ≤ today ≤ stay-out. For example, in yesterday and out today
		// passes, while in tomorrow fails.
		if(mRoomState.equals("RCV")
				&& ((DateUtils.eqCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))//入住日期等于今天 离店日期等于今天
						|| (DateUtils.eqCompare(mIndate, mToday) && DateUtils.gtCompare(mOutDate, mToday))//入住日期等于今天,离店日期晚于今天
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.gtCompare(mOutDate, mToday))//入住日期早于今天,离店日期晚于今天
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))))//入住日期早于今天,离店日期等于今天
			return true;
		else if(mRoomState.equals("INI")
				&& (DateUtils.eqCompare(mIndate, mToday) 
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.gtCompare(mOutDate, mToday)) 
						|| (DateUtils.ltCompare(mIndate, mToday) && DateUtils.eqCompare(mOutDate, mToday))))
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
		DoCheckinAction doCheckinAction = new DoCheckinAction();
		actions.add(doCheckinAction);
		return actions;
	}

	@Override
	public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo) {
		// Becomes true once any detail passes and is never reset, so one qualifying detail among
		// many is enough.
		boolean isCanDoChildOrder = false;
		
		for(int i = 0 ; i < orderInfo.OrderDetails.size(); i++){
			OrderDetail orderDetail = orderInfo.OrderDetails.get(i);
			// Overwrites the inherited fields that isCanDoChildOrder reads. After the loop they
			// hold the last detail, not the one given to the constructor. An empty detail list
			// leaves them as they were and yields the save action.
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
		DoCheckinAction doCheckinAction = new DoCheckinAction();
		SaveOrderAction saveOrderAction = new SaveOrderAction();
		// Exactly one action is returned: check-in when some detail qualified, otherwise save.
		if(isCanDoChildOrder)
			actions.add(doCheckinAction);
		else
			actions.add(saveOrderAction);
		return actions;
	}

	@Override
	public String getOperateTips(PmsOrderInfo mPmsOrderInfo) {
		String value =  null;
		
		// The null checks come before the date comparisons that use these dates. The status tested
		// here is the order's OrderStatus, not a detail's status.
		if(mPmsOrderInfo != null
				&& mPmsOrderInfo.CheckInDate != null 
				&& mPmsOrderInfo.CheckOutDate != null 
				//入住日期小于当前日期
				&& DateUtils.ltCompare(mPmsOrderInfo.CheckInDate, new Date())
				//离店日期大于当前日期
				&& DateUtils.gtCompare(mPmsOrderInfo.CheckOutDate, new Date())
				&& mPmsOrderInfo.OrderStatus.equals("RCV"))
		{
			// Channel ids 2 and 7 select between two tip texts. Any other channel, or a source
			// that isSourceApi rejects, leaves the tip null.
			if(Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource) 
					&& "2".equals(mPmsOrderInfo.Channel.ChannelId))
				value =  "该订单入住日期已过,确认入住后将同步\"已入住\"状态到携程eBooking审核。";
			else if(Arguments.Order.isSourceApi(mPmsOrderInfo.OrderSource) 
					&& "7".equals(mPmsOrderInfo.Channel.ChannelId))
				value =  "该订单入住日期已过,确认入住后将同步\"已入住\"状态到去哪儿eBooking审核。";
		}
		
		return value;
	}
}
