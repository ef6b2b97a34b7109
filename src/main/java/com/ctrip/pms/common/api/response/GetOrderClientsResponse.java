/*
 * Response listing order client entries typed as the nested OrderClientInfoClass of OrderDetail.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OrderDetail;

import java.util.List;

/** 
* @Description PMSAPI GetOrderClientsResponse
*/
public class GetOrderClientsResponse extends BaseResponse {

	public List<OrderDetail.OrderClientInfoClass> OrderClients;	
}
