/*
 * Response listing order counts per status, each entry pairing a status and a count as strings.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetOrdersNumberResponse
*/
public class GetOrdersNumberResponse extends BaseResponse {

	public class OrderNumberClass {
		public String OrderStatus;
		public String OrderNumber;
	}

	public ArrayList<OrderNumberClass> OrderNumber;
}
