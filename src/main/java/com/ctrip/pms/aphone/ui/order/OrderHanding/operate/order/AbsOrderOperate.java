/*
 * Base for the order operations. Each subclass sets a fixed id, name and priority in its
 * constructor, decides from the order and a room detail whether the operation is allowed, and
 * lists the follow-up actions. The constructors that take an OrderDetail copy its status and stay
 * dates into fields. They also stamp mToday with the current time, so every subclass check reads
 * these fields instead of the detail.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order;

import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.IOperate;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.action.AbsOrderAction;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public abstract class AbsOrderOperate implements IOperate,Serializable {
	public PmsOrderInfo mPmsOrderInfo;
	public OrderDetail mOrderDetail;
	public String mRoomState;
	public Date mIndate;
	public Date mOutDate;
	public Date mToday;
	
	public String id;
	public String name;
	public int priority;
	public int mode;
	public String value;
	
	public AbsOrderOperate(PmsOrderInfo pmsOrderInfo ,OrderDetail orderDetail){
		this.mPmsOrderInfo = pmsOrderInfo;
		this.mOrderDetail = orderDetail;
		mRoomState = mOrderDetail.OrderDetailStatus;
		mIndate = mOrderDetail.StayInDate;
		mOutDate = mOrderDetail.StayOutDate;
		mToday = new Date();
		// A null status becomes an empty string so the subclasses can call equals on mRoomState.
		// An empty status matches none of their status codes.
		if(mRoomState == null){
			mRoomState = "";
		}
	}
	
	/**
	 * Only the order is stored here; mRoomState and the dates stay null.
	 */
	public AbsOrderOperate(PmsOrderInfo pmsOrderInfo){
		this.mPmsOrderInfo = pmsOrderInfo;
	}
	
	public AbsOrderOperate(OrderDetail orderDetail){
		this.mOrderDetail = orderDetail;
		mRoomState = mOrderDetail.OrderDetailStatus;
		mIndate = mOrderDetail.StayInDate;
		mOutDate = mOrderDetail.StayOutDate;
		mToday = new Date();
		if(mRoomState == null){
			mRoomState = "";
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Two operations are equal when their ids match; name, priority and order data play no
		// part.
		AbsOrderOperate absOrderOper = (AbsOrderOperate)obj;
		return id.equals(absOrderOper.id);
	}

	@Override
	public int hashCode() {
		// Combines id and name, which each subclass's init sets together.
		return (id+name).hashCode();
	}
	
	@Override
	abstract public boolean isCanDo();
	
	abstract public boolean isCanDoPmsOrder();
	
	abstract public boolean isCanDoChildOrder();
	
	@Override
	abstract public List<AbsOrderAction> getActions();
	
	abstract public List<AbsOrderAction> getActions(PmsOrderInfo orderInfo);

	abstract public String getOperateTips(PmsOrderInfo pmsOrderInfo);
}
