/*
 * Response wrapping a single PmsOrderInfo under the field PmsOrder.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.PmsOrderInfo;

/** 
* @Description PMSAPI GetPmsOrderResponse
*/
public class GetPmsOrderResponse extends BaseResponse {

	public PmsOrderInfo PmsOrder;
	
}
