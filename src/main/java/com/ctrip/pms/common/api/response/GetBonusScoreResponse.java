/*
 * Response listing bonus score records, each with an ID, a score string, a display type and a
 * last-change time.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;
import java.util.Date;

/** 
* @Description PMSAPI GetBonusScoreResponse
*/
public class GetBonusScoreResponse extends BaseResponse {

	public class BonusScore{
		public String BonusScoreID;
		public String Score;
		public String BonusScoreTypeDisplay;
		public Date   DataChangeLastTime;
	}
	
	public ArrayList<BonusScore> BonusScores;
}
