/*
 * Guest history search response, reusing ContactInfo for each guest entry.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.ContactInfo;

import java.util.ArrayList;

/**
 * 历史住客搜索返回数据
 */
public class SearchGuestHistoryResponse extends BaseResponse {
	
	public ArrayList<ContactInfo> GuestDetailList;
	
}
