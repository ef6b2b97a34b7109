/*
 * Request fields for a message query: token, supplier defaulting to "pms", two int flags
 * defaulting to -1, a time window, and paging with a default page size of 10.
 */
package com.ctrip.pms.common.api.request;

import java.util.Date;

/**
 * Description PMSAPI WechatReceiveMsgRequest
 */
public class WechatReceiveMsgRequest extends BaseRequest {
	public String Token;
	public String Supplier = "pms";
	public int IsReplied = -1;
	public int IsMarkStar = -1;
	public Date StartTime;
	public Date EndTime;
	public int PageIndex;
	public int PageSize = 10;

}
