/*
 * Response that carries a list of OrderInfo entries named Orders.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OrderInfo;

import java.util.List;

/** 
* @Description PMSAPI GetOrdersResponse
*/
public class GetOrdersResponse extends BaseResponse {

	public List<OrderInfo> Orders;
}
