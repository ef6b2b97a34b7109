/*
 * Response that carries a list of reject reason entries named Reasons.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.QunarRejectReason;

import java.util.List;

/** 
* @Description PMSAPI GetRefusedReasonResponse
*/
public class GetRefusedReasonResponse extends BaseResponse {

	public List<QunarRejectReason> Reasons;
}
