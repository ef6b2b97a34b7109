/*
 * Response that carries a list of OrderChannelInfo entries beside the inherited status.
 */
package com.ctrip.pms.common.api.response;

import com.ctrip.pms.common.api.model.OrderChannelInfo;

import java.util.List;

/** 
* @Description PMSAPI GetChannelsResponse
*/
public class GetChannelsResponse extends BaseResponse {
	
	public List<OrderChannelInfo> Channels;

}
