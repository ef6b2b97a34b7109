/*
 * Records, for the whole process, which screen a payment started from and the commodity or
 * commodity order being paid, so later screens can read them through the getters and is* checks.
 * payFinished puts the origin back to FROM_NULL.
 */
package com.ctrip.pms.aphone.manager;

import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;

public class PayManager {

	public static final int FROM_NULL = 0;
	public static final int FROM_COMMODITY = 1;
	public static final int FROM_COMMODITY_ORDER = 2;
	public static final int FROM_COMMODITY_ORDER_LIST= 3;
	
	private static PayManager instance;
	
	private int curFrom = FROM_NULL;
	
	private Commodity curCommodity;
	private CommodityOrder curCommodityOrder;
	
	/**
	 * Lazily builds the single instance, locking only while it is still null.
	 */
	public static PayManager getInstance() {
		if (instance == null) {
			synchronized (PayManager.class) {
				if (instance == null) {
					instance = new PayManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Clears only the origin code; curCommodity and curCommodityOrder keep their references until
	 * set again.
	 */
	public void payFinished(){
		curFrom = FROM_NULL;
	}
	
	public boolean isFromCommodity(){
		return curFrom == FROM_COMMODITY;
	}
	
	public boolean isFromCommodityOrder(){
		return curFrom == FROM_COMMODITY_ORDER;
	}
	
	public boolean isFromCommodityOrderList(){
		return curFrom == FROM_COMMODITY_ORDER_LIST;
	}

	public Commodity getCurCommodity() {
		return curCommodity;
	}

	public void setCurCommodity(Commodity curCommodity) {
		this.curCommodity = curCommodity;
	}

	public CommodityOrder getCurCommodityOrder() {
		return curCommodityOrder;
	}

	public void setCurCommodityOrder(CommodityOrder curCommodityOrder) {
		this.curCommodityOrder = curCommodityOrder;
	}

	public int getCurFrom() {
		return curFrom;
	}

	/**
	 * Any int is stored; only the FROM_* values match one of the is* checks.
	 */
	public void setCurFrom(int curFrom) {
		this.curFrom = curFrom;
	}
	
	
}
