/*
 * Response that carries an ArrayList of OrderInfo entries named OrderList.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OrderInfo;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetGuestOrdersResponse
*/
public class GetGuestOrdersResponse extends BaseResponse {
	public ArrayList<OrderInfo> OrderList;
}
