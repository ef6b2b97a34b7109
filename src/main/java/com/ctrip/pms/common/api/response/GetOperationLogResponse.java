/*
 * Response that carries an ArrayList of OperationLog entries beside the base status.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OperationLog;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetOperationLogResponse
*/
public class GetOperationLogResponse extends BaseResponse {

	public ArrayList<OperationLog> OperationLogList;
}
