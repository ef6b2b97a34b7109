/*
 * Response that carries four URL strings: home, login, order and commission pages.
 */
package com.ctrip.pms.common.api.response;

/** 
* @Description PMSAPI GetDistributionAlliancesUrlsResponse
*/
public class GetDistributionAlliancesUrlsResponse extends BaseResponse {

	public String HomeAgentUrl;
	public String LoginUrl;
	public String OrderAgentUrl;
	public String CommissionAgentUrl;
}
