/*
 * Response holding three DictionaryInfo lists for filtering reviews: sources, level types and
 * statuses.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.DictionaryInfo;

import java.util.ArrayList;

/** 
* @Description PMSAPI GetReviewFilterResponse
*/
public class GetReviewFilterResponse extends BaseResponse {
	
	public ArrayList<DictionaryInfo> ReviewSourceList; // 数据源列表
	public ArrayList<DictionaryInfo> ReviewLevelTypeList; // 评论类型列表
	public ArrayList<DictionaryInfo> ReviewStatusList; //点评状态列表

}
