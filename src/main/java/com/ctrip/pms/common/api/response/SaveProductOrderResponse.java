/*
 * Response data for creating a product order, returning the CommodityOrder.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.CommodityOrder;

/**
 * 创建商品订单返回数据
 */
public class SaveProductOrderResponse extends BaseResponse {
	public CommodityOrder ProductOrderInfo;
}
