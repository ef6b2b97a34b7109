/*
 * Response wrapping one ContactInfo, exposed under the field name GuestDetailDto.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.ContactInfo;

/** 
* @Description PMSAPI GetContactDetailResponse
*/
public class GetContactDetailResponse extends BaseResponse {

	public ContactInfo GuestDetailDto;
}
