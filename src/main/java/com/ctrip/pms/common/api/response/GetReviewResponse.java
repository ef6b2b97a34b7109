/*
 * Response data for fetching reviews, holding a list of ReviewInfo models.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.ReviewInfo;

import java.util.ArrayList;

/**
 * 获取点评信息返回数据
 */
public class GetReviewResponse extends BaseResponse {

	public ArrayList<ReviewInfo> ReviewInfo;
	
}
