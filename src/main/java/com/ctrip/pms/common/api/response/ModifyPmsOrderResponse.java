/*
 * Response data for an order change, carrying only the lock result string.
 */
package com.ctrip.pms.common.api.response;

/**
 * 修改订单返回数据
 */
public class ModifyPmsOrderResponse extends BaseResponse {
	public String LockResult;
}
