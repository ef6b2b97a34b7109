/*
 * Response that carries a list of CommodityOrder entries named ProductOrderList.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.CommodityOrder;

import java.util.List;

/** 
* @Description PMSAPI GetProductOrderListResponse
*/
public class GetProductOrderListResponse extends BaseResponse {

	public List<CommodityOrder> ProductOrderList;

}
