package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetReviewH5PageResponse
* 获取去哪儿买点评评价H5页面（商家回复页面）
*/
public class GetReviewH5PageResponse extends BaseResponse{

	public String Url;
}
