/*
 * Response data for a review reply: a nested object with the reply's content and time, plus a list
 * of additional text entries.
 */
package com.ctrip.pms.common.api.response;

import java.util.ArrayList;

/**
 * 获取点评回复详细信息返回数据
 */
public class GetReviewReplyResponse extends BaseResponse {

	public ReviewReplyInfoClass ReviewReplyInfo;
	public ArrayList<String> ReviewAddInfo;
	
	public class ReviewReplyInfoClass	{
		public String	ReplyContent;	//": "点评回复内容",
		public String	ReplyTime;	// "点评回复时间"
	}

}
