/*
 * Response with a list of CallInfo entries and a DataChangeLastTime held as a string, not a Date.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.CallInfo;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetCallInfoResponse
*/
public class GetCallInfoResponse extends BaseResponse {

	public ArrayList<CallInfo> CallInfo;
	public String DataChangeLastTime;
}
