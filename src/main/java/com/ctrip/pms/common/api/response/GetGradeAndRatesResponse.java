/*
 * Response with a grade name, three rates as doubles and a list of privilege strings.
 */
package com.ctrip.pms.common.api.response;

import java.util.List;

/** 
* @Description PMSAPI GetGradeAndRatesResponse
*/
public class GetGradeAndRatesResponse extends BaseResponse {
	public String GradeName;
	public double CheckInTimely;
	public double LeaveTimely;
	public double AcceptTimely;
	public List<String> Privileges;
}
